package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// SCP client settings and remote commands on an SshClientEngine connection, reporting to an SshEventSink.
class ScpClient extends SshClientEngine
{
	public boolean configuring = false;

	private boolean overwrite = false;
	private int filePermissions = 0600;
	private String localFile = "";
	private long startOffset = 0;
	private boolean recursive = false;
	private String remoteFile = "";
	private String remotePath = "";

	ScpClient(SshEventSink sink, Object owner)
	{
		super(new Events(sink), owner);
	}

	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	public void setFilePermissions(String permissions)
	{
		try
		{
			int mode = Integer.parseInt(permissions, 8);
			if (mode < 0 || mode > 07777)
			{
				throw new NumberFormatException();
			}
			this.filePermissions = mode;
		}
		catch (NumberFormatException e)
		{
			throw new ApiException(108, "Invalid file permissions: " + permissions);
		}
	}

	public void setLocalFile(String file)
	{
		this.localFile = file == null ? "" : file;
	}

	public void setStartOffset(long offset)
	{
		if (offset < 0)
		{
			throw new ApiException(108, "Invalid start offset: " + offset);
		}
		this.startOffset = offset;
	}

	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
	}

	public void setRemoteFile(String file)
	{
		this.remoteFile = file == null ? "" : file;
	}

	public void setRemotePath(String path)
	{
		this.remotePath = path == null ? "" : path;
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
			throw SshExecClient.failure(e);
		}
	}

	@Override
	public void setSshHost(String host)
	{
		try
		{
			super.setSshHost(host);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
		}
	}

	@Override
	public void setSshPort(int port)
	{
		try
		{
			super.setSshPort(port);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
		}
	}

	@Override
	public void setSshUser(String user)
	{
		try
		{
			super.setSshUser(user);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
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
			throw SshExecClient.failure(e);
		}
	}

	public String executeCommand(String command)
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
			throw SshExecClient.failure(e);
		}
		if (status != 0)
		{
			throw new ApiException(107, "Command exited with status " + status + ": " + err.toString(StandardCharsets.UTF_8).trim());
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static class Events implements SshClientListener
	{
		private final SshEventSink sink;

		Events(SshEventSink sink)
		{
			this.sink = sink;
		}

		public void onConnected(int statusCode, String description)
		{
			sink.writeTextAt(statusCode, description);
		}

		public void onDisconnected(int statusCode, String description)
		{
			sink.writeTextValue(statusCode, description);
		}

		public void onError(int errorCode, String description)
		{
			sink.writeFourFields(errorCode, description, "", "", "");
		}

		public void onLog(int logLevel, String message, String logType)
		{
			sink.writeMessage(logLevel, message, logType);
		}

		public void onCustomAuth(String[] packet)
		{
			sink.writeLines(packet);
		}

		public void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse)
		{
			sink.writeListing(name, instructions, prompt, response, echoResponse);
		}

		public void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept)
		{
			sink.writeData(hostKey, fingerprint, keyAlgorithm, certSubject, certIssuer, status, accept);
		}

		public void onStatus(String message)
		{
			sink.writeLine(message);
		}

		public void onDataIn(byte[] data)
		{
		}

		public void onDataOut(byte[] data)
		{
		}
	}
}
