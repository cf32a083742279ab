package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

// Archive component engine over the file stream base: the entry list, compress and extract steps.
public abstract class AbstractArchiveEngine extends FileStreamBase implements QuestionNotifier {
	protected Vector entries = new Vector();
	protected String basePath = "";
	protected long compressedSize = 0;
	protected OutputStream targetStream = null;
	protected boolean[] entrySelected = new boolean[0];
	protected boolean extractToFileSystem = true;

	protected AbstractArchiveEngine(Object licenseKey) {
		super(licenseKey);
	}

	protected abstract void newEntry();

	public abstract void loadArchive() throws ApiException;

	protected abstract void applyPassword(int i) throws ApiException;

	protected abstract void openReader() throws IOException, ApiException;

	protected abstract void closeReader() throws IOException;

	protected abstract void processEntry(int i) throws ApiException;

	public Vector getEntries() {
		return entries;
	}

	public void setOutputStream(OutputStream stream) {
		this.targetStream = stream;
		this.outputStream = stream;
	}

	@Override
	protected String configure(OptionReader r) throws ApiException {
		return handleOption(r);
	}

	protected String handleOption(OptionReader r) throws ApiException {
		if (r.matches("ExtractToFileSystem")) {
			if (r.isGet()) {
				return "" + extractToFileSystem;
			}
			extractToFileSystem = r.getBoolean();
			return "";
		}
		return super.configure(r);
	}

	protected boolean defaultPlatformCompressionApi() {
		return !"false".equalsIgnoreCase(System.getProperty("zenrirel.zip.platformCompression"));
	}

	protected void handleException(Exception ex) throws ApiException {
		state = 0;
		rethrowAsApiException(ex);
	}

	protected void closeStreams() throws IOException {
		closeOutput();
		if (inputStream != null) {
			inputStream.close();
		}
	}

	protected void resetStreams() {
		inputStream = null;
		targetStream = null;
		outputStream = null;
	}

	protected void onEntryWritten(int index) {
		totalBytes = Math.max(totalBytes, bytesProcessed);
		notifyPercent(totalBytes == 0 ? 100 : (int) (bytesProcessed * 100 / totalBytes));
	}

	protected boolean isDirectoryPath(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return path.endsWith("/") || path.endsWith("\\") || new File(path).isDirectory();
	}

	protected boolean isSkipped(String sourcePath, int index) throws ApiException {
		EntryBase e = (EntryBase) entries.get(index);
		if (e.getInputStream() != null || sourcePath == null || sourcePath.length() == 0 || (e.getAttributes() & 0x10) != 0) {
			return false;
		}
		if (!new File(sourcePath).exists()) {
			raiseError("File not found.", 111, index, sourcePath);
			return true;
		}
		return false;
	}

	protected boolean isValidEntryPath(int index) {
		String name = ((EntryBase) entries.get(index)).getEntryName().replace('\\', '/');
		if (name.startsWith("/") || name.matches("^[A-Za-z]:.*")) {
			return false;
		}
		for (String part : name.split("/")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean prepareOutput() throws IOException, ApiException {
		if (!super.prepareOutput() || entries.isEmpty()) {
			return false;
		}
		compressedSize = 0;
		entrySelected = new boolean[entries.size()];
		for (int i = 0; i < entrySelected.length; i++) {
			entrySelected[i] = true;
			EntryBase e = (EntryBase) entries.get(i);
			if (e.usesFileStream()) {
				compressedSize += new File(e.getSourcePath()).length();
			}
		}
		totalBytes = compressedSize;
		return true;
	}

	protected void flushPending() {
		entrySelected = new boolean[entries.size()];
		for (int i = 0; i < entrySelected.length; i++) {
			entrySelected[i] = !((EntryBase) entries.get(i)).isArchivePresent();
		}
	}

	protected boolean extractEntry(String sourcePath, String entryName, InputStream in, long modifiedTime, int index, OutputStream target) throws IOException, ApiException {
		String outputPath = "";
		if (target == null && extractToFileSystem && sourcePath.length() > 0) {
			outputPath = basePath + sourcePath;
			File base = new File(basePath.length() == 0 ? "." : basePath).getCanonicalFile();
			if (!new File(outputPath).getCanonicalFile().toPath().startsWith(base.toPath())) {
				raiseError("File has relative path outside the root folder.", 136, index, entryName);
				in.close();
				return false;
			}
			createParentDirectories(outputPath);
		}
		return processStream(outputPath, entryName, in, modifiedTime, index, false, target);
	}

	public void clearState() throws ApiException {
		reset();
		entries.clear();
		archivePath = "";
		basePath = "";
		bytesProcessed = 0;
		totalBytes = 0;
		compressedSize = 0;
		aborted = false;
		resetStreams();
		entrySelected = new boolean[0];
	}
}
