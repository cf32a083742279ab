package ZenriRel;

// Events of an SSH command session: connection, errors, log, authentication prompts, status and traffic.
public interface HeaderSink
{
	void appendText(int statusCode, String description);

	void appendLabel(int statusCode, String description);

	void appendNotice(int errorCode, String description);

	void appendDetail(int logLevel, String message, String logType);

	void appendLines(String[] packet);

	void onPrompt(String name, String instructions, String prompt, String[] response, boolean echoResponse);

	void onHostKey(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);

	void appendMessage(String message);

	void appendBytes(byte[] data);

	void appendRawBytes(byte[] data);
}
