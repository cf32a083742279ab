package ZenriRel;

// SFTP session settings on an SshClientEngine connection; answers password prompts and reports to an SshEventListener.
class SftpEngine extends SshClientEngine
{
	private final Events events;
	private boolean keepAlive = false;
	private String localHost = "";
	private long connectFlags = 0;

	SftpEngine(SshEventListener sink, Object owner)
	{
		this(new Events(sink), owner);
	}

	private SftpEngine(Events events, Object owner)
	{
		super(events, owner);
		this.events = events;
	}

	public void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	public void setLocalHost(String host)
	{
		this.localHost = host == null ? "" : host;
	}

	@Override
	public void setLocalPort(int port)
	{
		try
		{
			super.setLocalPort(port);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
		}
	}

	public void setVerbose(boolean verbose)
	{
		events.verbose = verbose;
	}

	public void setUser(String user)
	{
		try
		{
			setSshUser(user);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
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
			throw SshExecClient.failure(e);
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
			throw SshExecClient.failure(e);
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
			throw SshExecClient.failure(e);
		}
	}

	public void setPassword(String password)
	{
		events.password = password == null ? "" : password;
	}

	public void setConnectFlags(long flags)
	{
		this.connectFlags = flags;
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

	public String convert(String setting)
	{
		try
		{
			return expandString(setting);
		}
		catch (ComponentException e)
		{
			throw SshExecClient.failure(e);
		}
	}

	private static class Events implements SshClientListener
	{
		private final SshEventListener sink;
		private String password = "";
		private boolean verbose = false;

		Events(SshEventListener sink)
		{
			this.sink = sink;
		}

		public void onConnected(int statusCode, String description)
		{
			sink.writeIntText(statusCode, description);
		}

		public void onDisconnected(int statusCode, String description)
		{
			sink.writeTextItem(statusCode, description);
		}

		public void onError(int errorCode, String description)
		{
			sink.writeTripleItem(errorCode, description, "", "");
		}

		public void onLog(int logLevel, String message, String logType)
		{
			if (verbose)
			{
				sink.writeNoteItem(logLevel, message, logType);
			}
		}

		public void onCustomAuth(String[] packet)
		{
			sink.writeNamesItem(packet);
		}

		public void onKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse)
		{
			sink.writeTableItem(name, instructions, prompt, password, echoResponse);
			if (!password.isEmpty())
			{
				response[0] = password;
			}
		}

		public void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept)
		{
			sink.writeBlobItem(hostKey, fingerprint, keyAlgorithm, certSubject, certIssuer, status, accept);
		}

		public void onStatus(String message)
		{
			sink.writeMessage(message);
		}

		public void onDataIn(byte[] data)
		{
		}

		public void onDataOut(byte[] data)
		{
		}
	}
}
