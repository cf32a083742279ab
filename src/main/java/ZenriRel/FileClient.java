package ZenriRel;

// An HTTP file client's settings on HttpTransfer (server, path, credentials, proxy, client certificate, configuration), its HTTP events passed on to a TransferListener.
class FileClient extends HttpTransfer
{
	public boolean initializing = false;

	private final Object owner;
	private boolean active = false;
	private String localHost = "";
	private String remoteHost = "";
	private int localPort = 0;
	private int retryCount = 0;
	private int bufferSize = 0;
	private String remotePath = "";
	private int port = 0;
	private String localPath = "";
	private String mode = "";
	private String encoding = "";
	private Certificate2 certificate = null;

	FileClient(TransferListener listener, Object owner)
	{
		super(new Events(listener));
		this.owner = owner == null ? this : owner;
	}

	private static int checkPort(int port)
	{
		if (port < 0 || port > 65535)
		{
			throw new ApiException(108, "Invalid port: " + port);
		}
		return port;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setLocalHost(String host)
	{
		this.localHost = host == null ? "" : host;
	}

	public void setRemoteHost(String host)
	{
		this.remoteHost = host == null ? "" : host;
	}

	public void setLocalPort(int port)
	{
		this.localPort = checkPort(port);
	}

	public void setPort(int port)
	{
		this.port = checkPort(port);
	}

	public void setRetryCount(int count)
	{
		if (count < 0)
		{
			throw new ApiException(108, "Invalid retry count: " + count);
		}
		this.retryCount = count;
	}

	public void setBufferSize(int size)
	{
		if (size < 0)
		{
			throw new ApiException(108, "Invalid buffer size: " + size);
		}
		this.bufferSize = size;
	}

	public void setAccount(String account)
	{
		setUser(account);
	}

	public void setRemotePath(String path)
	{
		this.remotePath = path == null ? "" : path;
	}

	public void setLocalPath(String path)
	{
		this.localPath = path == null ? "" : path;
	}

	public void setMode(String mode)
	{
		this.mode = mode == null ? "" : mode;
	}

	public void setProxyHost(String host)
	{
		setProxyServer(host);
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding == null ? "" : encoding;
	}

	public void setCertificate(Certificate2 certificate)
	{
		synchronized (owner)
		{
			this.certificate = certificate;
		}
	}

	public String runCommand(String setting)
	{
		if (setting == null || setting.trim().isEmpty())
		{
			throw new ApiException(201, "Empty configuration setting.");
		}
		return config(setting);
	}

	private static class Events implements HttpEventListener
	{
		private final TransferListener listener;

		Events(TransferListener listener)
		{
			this.listener = listener;
		}

		public void onConnected(int statusCode, String description)
		{
			listener.onMessage(statusCode, description);
		}

		public void onConnectionStatus(String connectionEvent, int statusCode, String description)
		{
			listener.onNamedMessage(connectionEvent, statusCode, description);
		}

		public void onDisconnected(int statusCode, String description)
		{
			listener.onWarning(statusCode, description);
		}

		public void onEndTransfer(int direction)
		{
			listener.onCount(direction);
		}

		public void onError(int errorCode, String description)
		{
			listener.onCodedWarning(errorCode, description);
		}

		public void onHeader(String field, String value)
		{
			listener.onNamedText(field, value);
		}

		public void onLog(int logLevel, String message, String logType)
		{
			listener.onCodedMessage(logLevel, message, logType);
		}

		public void onRedirect(String location, boolean[] accept)
		{
			listener.onFlags(location, accept);
		}

		public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
		{
			listener.onStatementDetails(name, value, expires, domain, path, secure);
		}

		public void onSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
		{
			listener.onKeyCheck(certEncoded, certSubject, certIssuer, status, accept);
		}

		public void onSSLStatus(String message)
		{
			listener.onText(message);
		}

		public void onStartTransfer(int direction)
		{
			listener.onLevel(direction);
		}

		public void onStatus(String httpVersion, int statusCode, String description)
		{
			listener.onNamedWarning(httpVersion, statusCode, description);
		}

		public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
		{
			listener.onBinaryData(direction, bytesTransferred, percentDone, text);
		}
	}
}
