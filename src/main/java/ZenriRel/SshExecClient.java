package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// Runs commands over an SSH exec channel of an SshClientEngine connection, reporting to a HeaderSink.
class SshExecClient extends SshClientEngine
{
	SshExecClient(HeaderSink sink, Object owner)
	{
		super(new Events(sink), owner);
	}

	static ApiException failure(ComponentException e)
	{
		return new ApiException(e, e.getCode(), e.getMessage());
	}

	public void setActive(boolean active)
	{
		try
		{
			setConnected(active);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	@Override
	public void setAuthMode(int mode)
	{
		try
		{
			super.setAuthMode(mode);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	public void setProtocolVersion(int version)
	{
		if (version != 2)
		{
			throw new ApiException(108, "Unsupported SSH protocol version: " + version);
		}
	}

	public void setUser(String user)
	{
		try
		{
			setSshUser(user);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	public void setHost(String host)
	{
		try
		{
			setSshHost(host);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	public void setPort(int port)
	{
		try
		{
			setSshPort(port);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	@Override
	public void setTimeout(int seconds)
	{
		try
		{
			super.setTimeout(seconds);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
	}

	public String runCommand(String command)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int status;
		try
		{
			status = exec(command, out, err);
		}
		catch (ComponentException e)
		{
			throw failure(e);
		}
		if (status != 0)
		{
			throw new ApiException(107, "Command exited with status " + status + ": " + err.toString(StandardCharsets.UTF_8).trim());
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static class Events implements SshClientListener
	{
		private final HeaderSink sink;

		Events(HeaderSink sink)
		{
			this.sink = sink;
		}

		public void onConnected(int statusCode, String description)
		{
			sink.appendText(statusCode, description);
		}

		public void onDisconnected(int statusCode, String description)
		{
			sink.appendLabel(statusCode, description);
		}

		public void onError(int errorCode, String description)
		{
			sink.appendNotice(errorCode, description);
		}

		public void onLog(int logLevel, String message, String logType)
		{
			sink.appendDetail(logLevel, message, logType);
		}

		public void onCustomAuth(String[] packet)
		{
			sink.appendLines(packet);
		}

		public void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse)
		{
			sink.onPrompt(name, instructions, prompt, response, echoResponse);
		}

		public void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept)
		{
			sink.onHostKey(hostKey, fingerprint, keyAlgorithm, certSubject, certIssuer, status, accept);
		}

		public void onStatus(String message)
		{
			sink.appendMessage(message);
		}

		public void onDataIn(byte[] data)
		{
			sink.appendBytes(data);
		}

		public void onDataOut(byte[] data)
		{
			sink.appendRawBytes(data);
		}
	}
}
