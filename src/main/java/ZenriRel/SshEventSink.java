package ZenriRel;

// Events of an SCP session: connection, transfer progress, errors, log and authentication prompts.
public interface SshEventSink
{
	void writeTextAt(int statusCode, String description);

	void writeNamedText(String connectionEvent, int statusCode, String description);

	void writeTextValue(int statusCode, String description);

	void writeThreeFields(int direction, String localFile, String remoteFile, String remotePath);

	void writeFourFields(int errorCode, String description, String localFile, String remoteFile, String remotePath);

	void writeMessage(int logLevel, String message, String logType);

	void writeLines(String[] packet);

	void writeListing(String name, String instructions, String prompt, String[] response, boolean echoResponse);

	void writeData(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);

	void writeLine(String message);

	void writeFieldArray(int direction, String localFile, String remoteFile, String remotePath, String[] newName);

	void writeBinaryBlock(int direction, String localFile, String remoteFile, String remotePath, long bytesTransferred, int percentDone, byte[] text);
}
