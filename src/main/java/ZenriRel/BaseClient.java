package ZenriRel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

// UDP client engine of a name-server client: sends datagrams to the server, hands each one received to onDataReceived, waits with a timeout and takes settings by name.
abstract class BaseClient
{
	protected final Object lock;
	protected int timeout = 60;
	protected int logLevel = 1;
	protected int queryId = 0;

	private String server = "";
	private int remotePort = 53;
	private String localHost = "";
	private int localPort = 0;
	private int linger = 0;
	private boolean acceptData = true;
	private long deadline = 0;
	private DatagramSocket socket = null;

	protected BaseClient(Object listener, Object owner)
	{
		this.lock = owner != null ? owner : this;
	}

	public void setServer(String server) throws ApiException
	{
		this.server = server == null ? "" : server.trim();
	}

	public String getServer()
	{
		return server;
	}

	public String getRemoteHost()
	{
		return server;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public String getLocalHost()
	{
		return localHost;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public int getMode()
	{
		return linger;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int seconds)
	{
		if (seconds < 0)
		{
			throw new ApiException(108, "Invalid timeout: " + seconds);
		}
		this.timeout = seconds;
	}

	public void setAcceptData(boolean acceptData)
	{
		this.acceptData = acceptData;
	}

	public boolean isActive()
	{
		return socket != null;
	}

	public void setActive(boolean active)
	{
		synchronized (lock)
		{
			if (active == isActive())
			{
				return;
			}
			if (!active)
			{
				DatagramSocket s = socket;
				socket = null;
				s.close();
				return;
			}
			try
			{
				DatagramSocket s = new DatagramSocket(null);
				s.bind(localHost.isEmpty() ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
				socket = s;
			}
			catch (SocketException e)
			{
				throw new ApiException(e, 101, "Cannot open UDP socket: " + e.getMessage());
			}
			Thread receiver = new Thread(() -> receiveLoop(socket), "BaseClient-receiver");
			receiver.setDaemon(true);
			receiver.start();
		}
	}

	private void receiveLoop(DatagramSocket s)
	{
		byte[] buf = new byte[65536];
		while (socket == s)
		{
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try
			{
				s.receive(packet);
			}
			catch (IOException e)
			{
				if (socket == s)
				{
					notifyStatus(105, "UDP receive failed: " + e.getMessage());
				}
				return;
			}
			if (acceptData)
			{
				onDataReceived(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
			}
		}
	}

	protected void sendDatagram(byte[] data)
	{
		DatagramSocket s = socket;
		if (s == null)
		{
			throw new ApiException(101, "Not active.");
		}
		try
		{
			InetAddress address = NetUtil.resolve(server, true);
			s.send(new DatagramPacket(data, data.length, address, remotePort));
		}
		catch (IOException e)
		{
			throw new ApiException(e, 135, "Cannot send to " + server + ":" + remotePort + ": " + e.getMessage());
		}
	}

	protected void prepareReceive()
	{
		deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
	}

	protected void doEvents()
	{
		synchronized (lock)
		{
			long left = deadline == 0 ? 100 : deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				onTimeout(1);
				throw new ApiException(301, "Timeout while waiting for a response from " + server + ":" + remotePort + ".");
			}
			try
			{
				lock.wait(Math.min(left, 100));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new ApiException(301, "Interrupted while waiting for a response.");
			}
		}
	}

	void onTimeout(int cancel) throws ApiException
	{
		if (cancel != 0)
		{
			setActive(false);
		}
	}

	protected void closeSocket()
	{
		setActive(false);
	}

	public void setLastError(Exception e)
	{
		if (e != null)
		{
			notifyStatus(e instanceof ApiException ? ((ApiException) e).getErrorCode() : 0, e.getMessage());
		}
	}

	public String config(String setting)
	{
		synchronized (lock)
		{
			return getProperty(new OptionReader(setting));
		}
	}

	protected String getProperty(OptionReader info) throws ApiException
	{
		if (info.matches("RemotePort"))
		{
			if (info.isGet())
			{
				return "" + remotePort;
			}
			remotePort = checkPort(info.getInt());
		}
		else if (info.matches("LocalHost"))
		{
			if (info.isGet())
			{
				return localHost;
			}
			localHost = info.getValue().trim();
		}
		else if (info.matches("LocalPort"))
		{
			if (info.isGet())
			{
				return "" + localPort;
			}
			localPort = checkPort(info.getInt());
		}
		else if (info.matches("Linger"))
		{
			if (info.isGet())
			{
				return "" + linger;
			}
			linger = info.getInt();
		}
		else if (info.matches("LogLevel"))
		{
			if (info.isGet())
			{
				return "" + logLevel;
			}
			logLevel = info.getInt();
		}
		else
		{
			throw new ApiException(202, "Unknown config property name \"" + info.getPropertyName() + "\".");
		}
		return "";
	}

	private static int checkPort(int port)
	{
		if (port < 0 || port > 65535)
		{
			throw new ApiException(108, "Invalid port: " + port);
		}
		return port;
	}

	public abstract void flush() throws ApiException;

	public abstract void onDataReceived(byte[] data, String host, int port);

	public abstract void notifyStatus(int code, String message);
}
