package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Builds a ZIP archive from named entries with java.util.zip; on finish, with WriteToProgressEvent=true, the archive goes to the StreamWriter.
public class MimeMessageBuilder {

    private final StreamWriter writer;
    private final ByteArrayOutputStream archive = new ByteArrayOutputStream();
    private final ZipOutputStream zip = new ZipOutputStream(archive);
    private boolean writeToProgressEvent;

    public MimeMessageBuilder(StreamWriter writer) {
        this.writer = writer;
    }

    public void addEntry(String name, InputStream data) throws ApiException3 {
        try (InputStream in = data) {
            zip.putNextEntry(new ZipEntry(name));
            in.transferTo(zip);
            zip.closeEntry();
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
    }

    public void addOption(String option) {
        int eq = option.indexOf('=');
        String name = eq < 0 ? option : option.substring(0, eq);
        String value = eq < 0 ? "" : option.substring(eq + 1);
        if (Strings.equalsIgnoreCase(name.trim(), "WriteToProgressEvent")) {
            writeToProgressEvent = Strings.toBoolean(value.trim(), false);
        }
    }

    public void finish() throws ApiException3 {
        try {
            zip.finish();
        } catch (IOException e) {
            throw RteExceptions.dataSourceException(e);
        }
        byte[] data = archive.toByteArray();
        if (writeToProgressEvent && writer != null) {
            writer.writeChunk(data, null, data.length, 0);
        }
    }
}
