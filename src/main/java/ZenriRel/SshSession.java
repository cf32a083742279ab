/*
 * Sets up an SshExecClient that uses itself as the event sink, and as the config object when none
 * is given. The client starts inactive with protocol version 2, port 22, a 60-second timeout,
 * fixed compression and encryption lists and an empty MAC list. Every callback is forwarded
 * unchanged to an optional outer sink and dropped when there is none. sendCommand runs one command
 * and rethrows ApiException as the unchecked ApiRuntimeException.
 */
package ZenriRel;

public class SshSession implements HeaderSink
{
	private SshExecClient client = null;
	private HeaderSink listener = null;

	public SshSession()
	{
		this(null);
	}
	
	public SshSession(HeaderSink iListener)
	{
		this(iListener, null);
	}
	
	public SshSession(HeaderSink iListener, Object config)
	{
		listener = iListener;
		try {
			client = new SshExecClient(this, (config != null) ? config : this);
			// The defaults are applied while initializing is true. The flag is cleared after the
			// try block, even when a setter throws and the exception is swallowed.
			client.initializing = true;
			client.setActive(false);
			client.setAuthMode(0);
			client.setProtocolVersion(2);
			((SshTransport)client).setCompressionAlgorithms("none,zlib");
			((SshTransport)client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			((SshTransport)client).setMacAlgorithms("");
			client.setUser("");
			client.setPort(22);
			client.setHost("");
			client.setTimeout(60);
		} catch (ApiException e) { } // config failure
		client.initializing = false;
	}

	public String sendCommand(String line)
	{
		try {
			// Returns the client's reply to the command line.
			return client.runCommand(line);
		} catch (ApiException e) {
			throw new ApiRuntimeException(e);
		}
	}

	@Override
	public void appendText(int code, String message)
	{
		// Each callback below follows the same rule: hand on to the outer sink when one was given.
		if (listener != null) listener.appendText(code, message);
	}

	@Override
	public void appendLabel(int code, String message)
	{
		if (listener != null) listener.appendLabel(code, message);
	}

	@Override
	public void appendNotice(int code, String message)
	{
		if (listener != null) listener.appendNotice(code, message);
	}

	@Override
	public void appendDetail(int code, String type, String code1)
	{
		if (listener != null) listener.appendDetail(code, type, code1);
	}

	@Override
	public void appendLines(String[] types)
	{
		if (listener != null) listener.appendLines(types);
	}

	@Override
	public void onPrompt(String folder, String fileinfo, String fileinfo1, String[] args, boolean append)
	{
		if (listener != null) listener.onPrompt(folder, fileinfo, fileinfo1, args, append);
	}

	@Override
	public void onHostKey(byte[] folder, String args, String flags, String fileinfo, String fileinfo1, String fileinfo2, boolean[] attrs)
	{
		if (listener != null) listener.onHostKey(folder, args, flags, fileinfo, fileinfo1, fileinfo2, attrs);
	}

	@Override
	public void appendMessage(String message)
	{
		if (listener != null) listener.appendMessage(message);
	}

	@Override
	public void appendBytes(byte[] message)
	{
		if (listener != null) listener.appendBytes(message);
	}

	@Override
	public void appendRawBytes(byte[] message)
	{
		if (listener != null) listener.appendRawBytes(message);
	}

}
