package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

// A template kept in a zip archive (.xlsx/.xltx): running it writes the archive to the output with the [ ] expressions of its XML parts evaluated.
public class ArchiveLoader extends Loader {
	private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	public ArchiveLoader(String path, String basePath) {
		super(path, 0);
	}

	public void open() throws ApiException3 {
		try (InputStream in = new FileInputStream(path)) {
			open(in);
		} catch (IOException e) {
			throw new ParseException("rsb:parse", "The template archive '" + path + "' could not be read: " + e.getMessage(), e);
		}
	}

	public void open(InputStream in) throws ApiException3 {
		entries.clear();
		try {
			ZipInputStream zip = new ZipInputStream(in);
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					data.write(buffer, 0, n);
				}
				entries.put(entry.getName(), data.toByteArray());
			}
		} catch (IOException e) {
			throw new ParseException("rsb:parse", "The template archive '" + path + "' could not be read: " + e.getMessage(), e);
		}
		if (entries.isEmpty()) {
			throw new ParseException("rsb:parse", "The template archive '" + path + "' is empty or not a zip archive.");
		}
	}

	@Override
	public void run(ExecutionContext ctx) throws ApiException3 {
		if (entries.isEmpty()) {
			throw new ParseException("rsb:parse", "The script " + getId() + " has not been loaded.");
		}
		if (ctx.getOutput() == null) {
			throw new ParseException("rsb:render", "The template archive '" + path + "' has no output to be written to.");
		}
		try {
			ZipOutputStream zip = new ZipOutputStream(ctx.getOutput());
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				byte[] data = entry.getValue();
				if (entry.getKey().toLowerCase().endsWith(".xml")) {
					data = ByteConverter.toBytes(new TemplateParser(ByteConverter.toText(data), this).evaluate(ctx));
				}
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(data);
				zip.closeEntry();
			}
			zip.finish();
		} catch (IOException e) {
			throw new ParseException("rsb:render", "The template archive '" + path + "' could not be written: " + e.getMessage(), e);
		}
	}
}
