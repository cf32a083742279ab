package ZenriRel;

// Listener of an SshClient (SFTP) session's events.
public interface SftpListener
{
	void writeError(int statusCode, String description);

	void writeHeader(String connectionEvent, int statusCode, String description);

	void writeFile(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime, boolean isSymlink);

	void writeWarning(int statusCode, String description);

	void writeRow(int direction, String localFile, String remoteFile);

	void writeCell(int errorCode, String description, String localFile, String remoteFile);

	void writeNote(int logLevel, String message, String logType);

	void writeNames(String[] packet);

	void writeTable(String name, String instructions, String prompt, String response, boolean echoResponse);

	void writeBlob(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);

	void writeText(String message);

	void writeLine(int direction, String localFile, String remoteFile);

	void writeRecordChunk(int direction, String localFile, String remoteFile, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel);
}
