package ZenriRel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Base class for file and archive streams.
// Manages input/output streams, progress, chunk/error/file-name notifications,
// path resolution, parent-directory creation, and shared configuration.
abstract class FileStreamBase extends SmimeBase {

	protected long offset = 0;

	// ---- Stream state / control flags ----
	protected int state = 0;
	protected String encoding = "";
	protected boolean aborted = false;
	protected boolean deleteOnAbort = true;
	protected boolean closeStreamAfterCompress = true;
	protected boolean closeStreamAfterExtract = true;
	protected boolean writeToFile = true;
	protected boolean preserveModifiedTime = true;
	protected OutputStream outputStream = null;
	protected InputStream inputStream = null;
	protected boolean verifyLength = false;
	protected String hashAlgorithm = "";
	protected boolean checkForFileLocks = false;

	private int filenameCaseMode = 2;

	protected static int bufferSize = 4096;

	EventSource listener = null;
	protected static char separatorChar = File.separatorChar;
	protected boolean promptOnExisting = true;
	protected boolean forceOverwrite = false;
	protected boolean overwriteReadOnlyFiles = false;

	protected int compressionLevel = 4;

	protected boolean streamingEnabled = false;
	protected long bytesProcessed = 0;
	protected long totalBytes = 0;
	protected String archivePath = "";

	protected boolean isBusy() {
		// States 2 and 3 count as busy; reset() returns the state to 0, which is idle.
		return(state == 2 || state == 3);
	}

	public boolean isPreserveModifiedTime() {
		return preserveModifiedTime;
	}

	public boolean isAborted() {
		return aborted;
	}

	public FileStreamBase(Object eventListener) {
		super(eventListener);
		initialize(0);
	}

	// Uses the given directory flag as is.
	protected int computeFileAttributes(File file, boolean isDir) {
		return computeFileAttributes(file, isDir, true);
	}

	// ---- file attribute helpers ----
	// Compute standard file attributes (DIR, HIDDEN, READONLY) for a given file.
	// If cacheValue is false, the directory flag is read from the file system.
	protected int computeFileAttributes(File file, boolean isDir, boolean cacheValue) {
		// Bit values: 16 directory, 2 hidden, 1 read-only, combined with OR.
		int ret = 0;
		boolean isdir;
		if (!cacheValue) {
			isdir = file.isDirectory();
		} else {
			isdir = isDir;
		}
		if (isdir) {
			ret |= 16; //FA_DIR;
		}
		if (file.isHidden()) {
			ret |= 2; //FA_HIDDEN;
		}
		if (!file.canWrite()) {
			ret |= 1; //FA_READONLY;
		}
		return ret;
	}

	// Apply file attributes (READONLY) to a file on disk.
	protected void applyFileAttributes(File f, int fileAttr)  throws IOException {
		// Only the read-only bit is applied; the directory and hidden bits are ignored here.
		if((fileAttr & 1) != 0) { //FA_READONLY
			f.setReadOnly();
		}
	}

	public boolean isWriteToFile() {
		return writeToFile;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	// ---- error handling ----
	protected void throwError(int errorCode, String errorDesc) throws ApiException {
		ensureIdle();
		throw new ApiException(errorCode, errorDesc);
	}

	protected void rethrowAsApiException(Exception e) throws ApiException {
		ensureIdle();
		if(e instanceof ApiException) {
			throw(ApiException)e;
		} else {
			throw new ApiException(e);
		}
	}

	// Raise an error. If forceOverwrite is true,
	// then don't throw an error, just ignore it.
	protected void raiseError(String errorMessage, int errorCode, int fileAttr, String path) throws ApiException {
		raiseErrorUnlessForced(errorMessage, errorCode, fileAttr, path, false);
	}

	protected void raiseErrorUnlessForced(String errorMessage, int errorCode, int fileAttr, String path, boolean force) throws ApiException {
		boolean[] cont = new boolean[1];
		// The handler may flip cont[0]; it starts true when forceOverwrite or force is set, so the
		// error is ignored unless the handler clears it.
		cont[0] = this.forceOverwrite || force;
		this.notifyError(errorMessage, errorCode, fileAttr, path, cont);
		if(!cont[0]) {
			// If the error is not handled, throw an exception.
			throw new ApiException(errorCode, errorMessage);
		}
	}

	// Intentionally empty.
	private void ensureIdle() {
	}

	protected void setInputBytes(byte[] bytes) throws ApiException {
		if (this.isBusy()) {
			// The busy check comes before reset() so a running operation's output is not closed
			// under it.
			this.throwError(125, "Component is busy.");
		}
		reset();
		inputStream = new ByteArrayInputStream(bytes);
		archivePath = "";
	}

	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	// Closes any open output and returns to the idle state.
	protected void reset() {
		// Output is closed only when not idle; close errors are dropped so reset always ends at
		// state 0.
		if (state != 0) {
			try {
				closeOutput();
			} catch (IOException e) {
			}
		}
		state = 0;
	}

	protected abstract void closeOutput() throws IOException;

	@Override
	public void resetComponent(boolean initialInit) {
		// Output is closed only on the initial reset and only when streams are not kept open; any
		// close error is dropped.
		if (initialInit && !keepStreamsOpen) {
			try {
				closeOutput();
			} catch (Exception e) {
			}
		}
		super.resetComponent(initialInit);
	}

	public boolean usesUnixSeparator() {
		// Mode 0 returns false and 1 returns true; any other value, including the default 2,
		// returns true only when the platform separator is '/'.
		if(filenameCaseMode == 0) {
			return false; //FNM_CASEINSENSITIVE
		}
		else if(filenameCaseMode == 1) {
			return true; //FNM_CASESENSITIVE
		}
		else {
			return ('/' == separatorChar); // FNM_AUTODETECT
		}
	}

	public long getBytesProcessed() {
		return bytesProcessed;
	}

	public void setBytesProcessed(long bytesProcessed) {
		this.bytesProcessed = bytesProcessed;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	// The level is clamped to the range 0..6.
	public void setCompressionLevel(int level) throws ApiException {
		// For example, -3 becomes 0 and 9 becomes 6.
		compressionLevel = level;
		if (compressionLevel < 0) {
			compressionLevel = 0;
		}
		if (compressionLevel > 6) {
			compressionLevel = 6;
		}
	}
	public void setForceOverwrite(boolean force) {
		forceOverwrite = force;
	}

	public void setStreaming(boolean streamingVal) throws ApiException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		streamingEnabled = streamingVal;
	}

	public boolean isStreaming() {
		return streamingEnabled;
	}

	protected void setEncoding(String value) {
		this.encoding = value;
	}

	public void setArchivePath(String path) throws ApiException {
		if (this.isBusy()) {
			this.throwError(125, "Component is busy.");
		}
		archivePath = path;
	}

	public String getArchivePath() {
		return archivePath;
	}

	boolean prepareOutputFile(String[] outputPath, int eventType, boolean append) throws IOException, ApiException {
		// outputPath: (in) candidate path, (out) resolved (suggested by handler + processed) path
		// Prepares the outputPath.
		// The file-name handler may change the path or decide whether it is overwritten.
		// Deletes path, if it already exists, is read-only and overwriteReadOnlyFiles is set.
		// Returns false if the path should not be overwritten.
		boolean overwrite;
		File curFile;
		String currentOutputPath = outputPath[0];

		// A path that does not exist yet is always written; only existing paths go to the
		// file-name handler.
		if (!(new File(outputPath[0])).exists()) {
			overwrite = true;
		}
		else {
			boolean[] b = new boolean[1];
			b[0] = this.promptOnExisting;
			notifyFileName(outputPath, b);
			// If the handler changed the path, the new path is written whatever the handler left
			// in b[0].
			overwrite = !currentOutputPath.equals(outputPath[0]) || b[0];
		}

		curFile = new File(outputPath[0]);
		// An existing path that cannot be written is deleted only when overwriteReadOnlyFiles is
		// set; otherwise it is skipped.
		if (curFile.exists() && overwrite && !curFile.canWrite()) {
			if (overwriteReadOnlyFiles) {
				curFile.delete();
			}
			else {
				// Path is readonly and may not be overwritten.
				overwrite = false;
				// If the handler marks the error as handled, this returns and the method returns
				// false.
				raiseError("File " + outputPath[0] + " exists and is readonly.", 112, eventType, outputPath[0]);
			}
		}
		// Opening and closing a FileOutputStream truncates an existing file to zero length and
		// checks that it is writable; this is skipped when appending.
		if (overwrite && !append) {
			try {
				// Make sure the file can be written to.
				OutputStream s = new FileOutputStream(outputPath[0]);
				s.close();
			} catch(IOException e) {
				raiseError("Unable to write file: " + ApiException.getErrorMessage(e), 112, eventType, outputPath[0]);
				return false;
			}
		}
		return overwrite;
	}

	// ---- file I/O methods ----
	protected boolean prepareOutput() throws IOException, ApiException {
		boolean ret = true;
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}

		bytesProcessed = 0;

		aborted = false;
		// With no archive path, output must go to outputStream or to the data events.
		if (archivePath.equals("")) {
			if (outputStream == null && !streamingEnabled) {
				throwError(119, "No output would be produced. Specify an archive or enable streaming.");
			}
		}
		else {
			try {
				String[] path = new String[1];
				path[0] = archivePath;
				ret = prepareOutputFile(path, 0, false);
				// The handler may have changed the path, so the resolved one is stored back.
				archivePath = path[0];
				// no output file created, therefore no parent paths need to be created.
				if (ret) {
					createParentDirectories(archivePath);
				}
			} catch (IOException e) {
				rethrowAsApiException(e);
			}
		}
		return ret;
	}

	protected void createParentDirectories(String filename) throws ApiException {
		String parents = getParentPath(filename);
		// A bare file name has no parent to create.
		if(parents == null || parents.length() == 0) return;

		boolean parentsExist = (new File(parents)).exists();
		if (!parentsExist) {
			// mkdirs returning false raises error 113.
			if (!makeDirectories(parents)) {
				throwError(113, "Failed to create necessary directories.");
			} // else successfully created necessary parent directories
		}
	}
	private boolean makeDirectories(String parents) {
		return (new File(parents)).mkdirs();
	}
	// Handles the mechanics of processing a stream, with events and error handling.
	// Args:
	//   outputPath: May be the empty string to show that no file should be written.
	boolean processStream(String outputPath, String archivePath, InputStream inputStream, long lastModified,
			int fileAttr, boolean appendFile, OutputStream ioutputStream) throws IOException, ApiException {

		int numRead;
		byte[] buf;
		OutputStream outputFile = ioutputStream; // i/o stream,
		int streamLen = 0, totalLen = 0;

		// Returns false without reading the input.
		if (outputPath.equals("") && !streamingEnabled) {
			/* Nothing to write and streaming is disabled. */
			return false;
		}

		if (!outputPath.equals("") && writeToFile && ioutputStream == null) {
			// Only open a stream for writing if no output stream was provided by the caller.
			if (!this.archivePath.equals("")) {
				// Canonical paths are compared so that differently spelled paths to the archive
				// are also caught.
				if (new File(outputPath).getCanonicalPath().equals(new File(this.archivePath).getCanonicalPath())) {
					throw new IOException("Archive may not be overwritten when decompressing.");
				}
			}
			String[] path = new String[1];
			path[0] = outputPath;
			if (!prepareOutputFile(path, fileAttr, appendFile)) {
				return false;
			}
			outputPath = path[0];
			// With appendFile set, new data goes after the existing content.
			outputFile = new BufferedOutputStream(new FileOutputStream(outputPath, appendFile));
		}

		try {
			buf = new byte[bufferSize];
			numRead = 0;
			totalLen = 0;
			streamLen = 0;

			if(verifyLength) {
				// The expected length is read from available() before any data is read, and is
				// compared with totalLen after the loop.
				streamLen = inputStream.available();
			}

			// The loop ends when read returns 0 or -1.
			while ((numRead = inputStream.read(buf, 0, buf.length)) > 0) {

				// After an abort, the input is still read to its end, but nothing is counted,
				// reported or written.
				if (aborted) {
					// Keep draining the input after an abort.
				}
				else {
					// Progress comes from the stream position unless usesStreamPosition() returns
					// true; then bytes read are summed.
					if(inputStream instanceof PositionedInputStream && !usesStreamPosition()) {
						bytesProcessed = ((PositionedInputStream)inputStream).getPosition();
					}
					else {
						bytesProcessed += numRead;
					}
					if(streamingEnabled) {
						reportChunk(buf, numRead, archivePath, bytesProcessed);
					}
					else {
						// reportChunk skips its copy when bLen is 0, so the null buffer is never
						// touched.
						reportChunk(null, 0, archivePath, bytesProcessed);
					}

					totalLen += numRead;
					if (outputFile != null) {
						outputFile.write(buf, 0, numRead);
					}
					processEvents(0);
				}
			}
			// Total progress notification.
			if (totalBytes == 0) {
				// With no known total, a final notification reports 100 percent.
				notifyChunk(emptyBuffer, archivePath, 0, 100);
			}

			if (verifyLength) {
				// A mismatch is ignored after an abort; otherwise the handler may set b[0] to
				// continue.
				if ((totalLen != streamLen) && !aborted) {
					boolean[] b = {false};
					String eofMessage = "Unexpected EOF in archive.";
					this.notifyError(eofMessage, 156, fileAttr, outputPath, b);
					if (!b[0]) {
						this.throwError(156, eofMessage);
					}
				}
			}
		} catch (Exception e) {
			try {
				// Only a stream opened here is closed; a caller's stream stays open.
				if (outputFile != null && ioutputStream == null) {
					outputFile.close();
				}
			} catch(Exception x) {}

			rethrowAsApiException(e);
		}

		// Catch and handle invalid checksum exceptions.
		try {
			// Closing may throw ApiException code 127 for a CRC mismatch; shared and entry streams
			// are left open.
			if (!(inputStream instanceof SharedInputStream) &&
					!(inputStream instanceof EntryInputStream)) {
				inputStream.close();
			}
		} catch(ApiException e) {
			try {
				if (outputFile != null && (ioutputStream) == null) {
					outputFile.close();
				}
			} catch(Exception x) {}
			// 127 signals a CRC mismatch.
			if (e.getErrorCode() == 127) {
				// After an abort, a CRC mismatch is ignored.
				if(!aborted) {
					this.raiseError("The CRC checksum is incorrect.", 127, fileAttr, outputPath);
				}
			} else {
				throw e;
			}
		}

		// Extract is finished, close the stream.
		if (!outputPath.equals("") && writeToFile && ioutputStream == null) {
			outputFile.close();

			// A partial file left by an abort is deleted when deleteOnAbort is set; delete errors
			// are dropped.
			if (aborted && deleteOnAbort) {
				// Delete the remnants.
				try {
					File tmp = new File(outputPath);
					tmp.delete();
				} catch(Exception e) {
				}
			}
			else if (preserveModifiedTime) {
				try {
					// A false result raises error 128, which the handler may mark as handled.
					boolean success = new File(outputPath).setLastModified(lastModified);
					if (!success) {
						raiseError("Unable to set file date.", 128, fileAttr, outputPath);
					}
				} catch(Exception e) {
					this.raiseError("Unable to set file date.", 128, fileAttr, outputPath);
				}
			}
		}
		return true;
	}

	// Gets/sets the common configuration options.
	@Override
	protected String configure(OptionReader r) throws ApiException {
		// Setters return the empty string; boolean getters return "true" or "false".
		if (r.matches("encoding")) {
			if (r.isGet()) {
				return encoding;
			}
			else {
				setEncoding(r.getValue());
				return "";
			}
		}
		else if (r.matches("overwritereadonlyfiles")) {
			if (r.isGet()) {
				return overwriteReadOnlyFiles + "";
			}
			else {
				overwriteReadOnlyFiles = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("DeleteOnAbort")) {
			if (r.isGet()) {
				return deleteOnAbort + "";
			}
			else {
				deleteOnAbort = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("CloseStreamAfterCompress")) {
			if (r.isGet()) {
				return closeStreamAfterCompress + "";
			}
			else {
				closeStreamAfterCompress = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("CloseStreamAfterExtract")) {
			if (r.isGet()) {
				return closeStreamAfterExtract + "";
			}
			else {
				closeStreamAfterExtract = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("WriteToFile")) {
			if (r.isGet()) {
				return writeToFile + "";
			}
			else {
				writeToFile = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("PreserveModifiedTime")) {
			if (r.isGet()) {
				return preserveModifiedTime + "";
			}
			else {
				preserveModifiedTime = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("fileHashAlgorithm")) {
			if (r.isGet()) {
				return hashAlgorithm + "";
			} else {
				hashAlgorithm = r.getString();
				return "";
			}
		}
		else if (r.matches("CheckForFileLocks")) {
			if (r.isGet()) {
				return checkForFileLocks + "";
			}
			else {
				checkForFileLocks = r.getBoolean();
				return "";
			}
		}
		else if (r.matches("FilenamesCaseSensitive")) {
			if (r.isGet()) {
				return filenameCaseMode + "";
			} else {
				// Takes the integer mode used by usesUnixSeparator, not a boolean.
				filenameCaseMode = r.getInt();
				return "";
			}
		}
		else {
			// Names not matched here go to the base class.
			return super.configure(r);
		}
	}

	// ---- notification methods ----
	// Computes the percentage and trims the buffer to bLen before notifying.
	public void reportChunk(byte[] bData, int bLen, String path, long progress) {
		long percent = 0;
		if(totalBytes != 0) {
			// For example, progress 512 of totalBytes 2048 gives 25; with totalBytes 0 the percent
			// stays 0.
			percent = (progress * 100) /  totalBytes;
		}

		// A partly filled buffer is copied so listeners get exactly bLen bytes; with bLen 0 bData
		// is passed on unchanged, even if null.
		if (bLen != 0 && bLen < bData.length) {
			byte[] buf = new byte[bLen];
			System.arraycopy(bData, 0, buf, 0, bLen);
			notifyChunk(buf, path, progress, (int)percent);
		}
		else {
			notifyChunk(bData, path, progress, (int)percent);
		}
	}

	protected void notifyChunk(byte[] bData, String path, long progress, int percent) {
		if (listener != null) {
			listener.fireData(bData, path, progress, percent);
		}
	}

	// Raises the event.
	public void notifyFileName(String[] curPath, boolean[] cont) {
		if (listener != null) {
			listener.fireFileName(curPath, cont);
		}
	}

	// Calls the event.
	public void notifyError(String msg, int code, int eventType, String curPath, boolean[] cont) {
		if (listener != null) {
			listener.fireError(msg, code, eventType, curPath, cont);
		}
	}

	// Calls the event.
	public void notifyQuestion(int query, boolean[] cont) {
		if (listener != null) {
			listener.fireQuestion(query, cont);
		}
	}

	public void notifyPercent(int percent) {
		if (listener != null) {
			listener.fireProgress(percent);
		}
	}

	// ---- path utility methods ----
	protected String toNativePath(String path) {
		return path.replace('/', separatorChar);
	}

	// Converts from a native path to a archive internal path(usually forward slash, path").
	protected String toArchivePath(String path) {
		// Everything up to the last colon is dropped; with '\' as separator, "C:\dir\a.txt"
		// becomes "/dir/a.txt".
		int colon = path.lastIndexOf(':');
		if(colon != -1) {
			path = path.substring(colon + 1);
		}

		return path.replace(separatorChar, '/');
	}

	/**
	 * Examples: "/a" gives "/", "a.txt" gives "", "C:\dir" gives "C:\", "dir/sub/f" gives
	 * "dir/sub".
	 */
	protected String getParentPath(String path) {
		int last = lastSeparatorIndex(path);
		if (last == 0) {
			return path.substring(0, 1);
		} else if (last == -1) {
			return "";
		} else if (last > 1 && path.charAt(last - 1) == ':') {
			return path.substring(0, last + 1);
		} else {
			return path.substring(0, last);
		}
	}

	protected String unescapeBrackets(String val) {
		return val.replace("\\[", "[").replace("\\]", "]");
	}

	/**
	 * For example, "a/b\c.txt" gives "c.txt"; a path with no separator is returned unchanged.
	 */
	protected String getFileName(String path) {
		int last = lastSeparatorIndex(path);
		if (last == -1) {
			return path;
		} else {
			return path.substring(last + 1);
		}
	}

	/**
	 * Both slash kinds count whatever the platform; returns -1 when there is none.
	 */
	protected int lastSeparatorIndex(String path) {
		int bslashLast = path.lastIndexOf('\\');
		int fslashLast = path.lastIndexOf('/');
		return bslashLast > fslashLast ? bslashLast : fslashLast;
	}

	// Indicates whether the component relies on the current stream position.
	protected boolean usesStreamPosition() {
		return false;
	}
}
