/*
 * Sets up a FileClient in write mode, passing itself both as the client's event listener and as
 * its config object when none is given. Every event the client raises is forwarded unchanged to an
 * optional outer listener; when there is none, the event is dropped. Text, record and command
 * calls go straight to the client, and their ApiException is rethrown as the unchecked
 * ApiRuntimeException.
 */
package ZenriRel;

public class FileWriterClient implements TransferListener
{
	private FileClient client = null;
	private TransferListener listener = null;

	public FileWriterClient()
	{
		// The no-argument form creates a client with no outer listener, so every event is
		// discarded.
		this(null);
	}

	public FileWriterClient(TransferListener iListener)
	{
		this(iListener, null);
	}
	
	public FileWriterClient(TransferListener iListener, Object config)
	{
		listener = iListener;
		try {
			client = new FileClient(this, (config != null) ? config : this);
			// All default properties are applied while initializing is true. The flag is cleared
			// after the try block, so it is reset even when a setter throws and the exception is
			// swallowed.
			client.initializing = true;
			client.setActive(false);
			client.setLocalHost("");
			client.setRemoteHost("");
			client.setLocalPort(0);
			client.setRetryCount(0);
			client.setBufferSize(0);
			client.setAccount("");
			client.setPassword("");
			client.setRemotePath("");
			client.setPort(0);
			client.setLocalPath("");
			// Fixes the client to write mode; the other calls apply empty, zero or default values,
			// with a timeout of 60.
			client.setMode("write");
			client.setProxyHost("");
			client.setProxyPort(0);
			client.setTimeout(60);
			client.setEncoding("");
		} catch (ApiException e) { } // config failure
		client.initializing = false;
	}

	public void writeText(String text)
	{
		try {
			// Each call replaces the client's certificate with a new Certificate2 built from the
			// text.
			client.setCertificate(new Certificate2(text));
		} catch (ApiException e) {
			throw new ApiRuntimeException(e);
		}
	}

	public void writeRecord(int length, String text, String code, String text1)
	{
		try {
			// Same as writeText, but builds the Certificate2 from a length and three strings.
			client.setCertificate(new Certificate2(length, text, code, text1));
		} catch (ApiException e) {
			throw new ApiRuntimeException(e);
		}
	}

	public String readText(String line)
	{
		try {
			// Returns the client's reply to the command line.
			return client.runCommand(line);
		} catch (ApiException e) {
			throw new ApiRuntimeException(e);
		}
	}

	@Override
	public void onMessage(int code, String message)
	{
		// Each callback below follows the same rule: hand on to the outer listener when one was
		// given.
		if (listener != null) listener.onMessage(code, message);
	}

	@Override
	public void onNamedMessage(String code, int i, String message)
	{
		if (listener != null) listener.onNamedMessage(code, i, message);
	}

	@Override
	public void onTimedEvent(String code, String text, String text1, long i, String text2, String text3)
	{
		if (listener != null) listener.onTimedEvent(code, text, text1, i, text2, text3);
	}

	@Override
	public void onWarning(int i, String message)
	{
		if (listener != null) listener.onWarning(i, message);
	}

	@Override
	public void onCount(int count)
	{
		if (listener != null) listener.onCount(count);
	}

	@Override
	public void onCodedWarning(int i, String message)
	{
		if (listener != null) listener.onCodedWarning(i, message);
	}

	@Override
	public void onNamedText(String code, String message)
	{
		if (listener != null) listener.onNamedText(code, message);
	}

	@Override
	public void onCodedMessage(int i, String code, String message)
	{
		if (listener != null) listener.onCodedMessage(i, code, message);
	}

	@Override
	public void onFlags(String code, boolean[] flags)
	{
		if (listener != null) listener.onFlags(code, flags);
	}

	@Override
	public void onNamedError(String code, String message)
	{
		if (listener != null) listener.onNamedError(code, message);
	}

	@Override
	public void onStatementDetails(String code, String text, String text1, String text2, String text3, boolean buffer)
	{
		if (listener != null) listener.onStatementDetails(code, text, text1, text2, text3, buffer);
	}

	@Override
	public void onKeyCheck(byte[] code, String text, String text1, String text2, boolean[] text3)
	{
		if (listener != null) listener.onKeyCheck(code, text, text1, text2, text3);
	}

	@Override
	public void onText(String message)
	{
		if (listener != null) listener.onText(message);
	}

	@Override
	public void onLevel(int level)
	{
		if (listener != null) listener.onLevel(level);
	}

	@Override
	public void onNamedWarning(String code, int i, String message)
	{
		if (listener != null) listener.onNamedWarning(code, i, message);
	}

	@Override
	public void onBinaryData(int i, long code, int length, byte[] token)
	{
		if (listener != null) listener.onBinaryData(i, code, length, token);
	}

}
