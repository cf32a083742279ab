package ZenriRel;

// Events of an SFTP session: connection, directory listing, transfers, errors, log and authentication.
public interface SshEventListener
{
	void writeIntText(int statusCode, String description);

	void writeNamedIntText(String connectionEvent, int statusCode, String description);

	void writeFullEntry(String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime, boolean isSymlink);

	void writeTextItem(int statusCode, String description);

	void writePairItem(int direction, String localFile, String remoteFile);

	void writeTripleItem(int errorCode, String description, String localFile, String remoteFile);

	void writeNoteItem(int logLevel, String message, String logType);

	void writeNamesItem(String[] packet);

	void writeTableItem(String name, String instructions, String prompt, String response, boolean echoResponse);

	void writeBlobItem(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);

	void writeMessage(String message);

	void writeTypedItem(int direction, String localFile, String remoteFile);

	void writeBinaryItem(int direction, String localFile, String remoteFile, long bytesTransferred, int percentDone, byte[] text, boolean[] cancel);
}
