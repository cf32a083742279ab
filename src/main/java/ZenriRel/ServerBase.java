package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

// TCP connection engine: a reader thread hands received data to process() and reports status changes.
abstract class ServerBase
{
	static final int STATUS_CLOSED = 0;
	static final int STATUS_DATA = 1;
	static final int STATUS_CONNECTED = 2;

	protected final Object syncLock = new Object();
	protected final Object owner;
	protected final Object prefs;

	private Socket socket = null;
	private DatagramSocket datagramSocket = null;
	private boolean datagram = false;
	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";
	private int localPort = 0;
	private int linger = 0;
	private int trafficClass = 0;
	private long deadline = 0;
	private OutputStream out = null;
	private Thread reader = null;
	private int timeout = 60;
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private volatile boolean receiving = true;
	private int sendDiscardCount = 0;
	private ClientException lastError = null;
	private String lastMessage = "";

	protected ServerBase(Object owner, Object prefs)
	{
		this.owner = owner;
		this.prefs = prefs;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public boolean isReceiving()
	{
		return receiving;
	}

	public void setReceiving(boolean receiving)
	{
		synchronized (syncLock)
		{
			this.receiving = receiving;
			syncLock.notifyAll();
		}
	}

	public void connect(String host, int port) throws ApiException
	{
		if (connected)
		{
			throw new ApiException(104, "Already connected.");
		}
		connecting = true;
		if (datagram)
		{
			connectDatagram(host, port);
			return;
		}
		try
		{
			Socket s = new Socket();
			if (!localHost.isEmpty() || localPort != 0)
			{
				s.bind(localHost.isEmpty() ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
			}
			s.setTrafficClass(trafficClass);
			s.connect(new InetSocketAddress(host, port), timeout * 1000);
			s.setSoLinger(linger > 0, linger);
			socket = s;
			out = s.getOutputStream();
			connected = true;
		}
		catch (IOException e)
		{
			throw new ApiException(e, 101, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		finally
		{
			connecting = false;
		}
		final InputStream in;
		try
		{
			in = socket.getInputStream();
		}
		catch (IOException e)
		{
			close();
			throw new ApiException(e, 101, e.getMessage());
		}
		reader = new Thread(() -> readLoop(in), "ServerBase-reader");
		reader.setDaemon(true);
		reader.start();
		onStatus(STATUS_CONNECTED);
	}

	private void connectDatagram(String host, int port) throws ApiException
	{
		try
		{
			DatagramSocket ds = new DatagramSocket(null);
			ds.bind(localHost.isEmpty() ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
			ds.setTrafficClass(trafficClass);
			ds.connect(new InetSocketAddress(host, port));
			datagramSocket = ds;
			connected = true;
		}
		catch (IOException e)
		{
			throw new ApiException(e, 101, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		finally
		{
			connecting = false;
		}
		final DatagramSocket ds = datagramSocket;
		reader = new Thread(() -> datagramLoop(ds), "ServerBase-reader");
		reader.setDaemon(true);
		reader.start();
		onStatus(STATUS_CONNECTED);
	}

	private void datagramLoop(DatagramSocket ds)
	{
		byte[] buf = new byte[65536];
		try
		{
			while (connected)
			{
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				ds.receive(packet);
				process(Arrays.copyOf(packet.getData(), packet.getLength()), false);
				onStatus(STATUS_DATA);
			}
		}
		catch (IOException | ApiException e)
		{
			if (connected)
			{
				onError(135, e.getMessage());
				close();
				onStatus(STATUS_CLOSED);
			}
		}
	}

	private void readLoop(InputStream in)
	{
		byte[] buf = new byte[16384];
		try
		{
			while (connected)
			{
				synchronized (syncLock)
				{
					while (!receiving && connected)
					{
						syncLock.wait();
					}
				}
				int n = in.read(buf);
				if (n < 0)
				{
					break;
				}
				process(Arrays.copyOf(buf, n), false);
				onStatus(STATUS_DATA);
			}
		}
		catch (IOException | InterruptedException | ApiException e)
		{
			if (connected)
			{
				onError(135, e.getMessage());
			}
		}
		if (connected)
		{
			close();
			onStatus(STATUS_CLOSED);
		}
	}

	protected void writeToSocket(byte[] data) throws ApiException
	{
		if (!connected)
		{
			throw new ApiException(101, "Not connected.");
		}
		try
		{
			if (datagramSocket != null)
			{
				datagramSocket.send(new DatagramPacket(data, data.length));
				sendDiscardCount = 0;
				return;
			}
			socket.setSoTimeout(0);
			out.write(data);
			out.flush();
			sendDiscardCount = 0;
		}
		catch (SocketTimeoutException e)
		{
			sendDiscardCount = data.length;
			throw new ApiException(e, 135, "Sending timed out; " + data.length + " bytes discarded.");
		}
		catch (IOException e)
		{
			sendDiscardCount = data.length;
			throw new ApiException(e, 135, "Sending failed: " + e.getMessage());
		}
	}

	protected int getSendDiscardCount()
	{
		return sendDiscardCount;
	}

	public void process(byte[] data, boolean flag)
	{
		synchronized (syncLock)
		{
			syncLock.notifyAll();
		}
	}

	void onStatus(int code) throws ApiException
	{
		if (code == STATUS_CLOSED)
		{
			connected = false;
		}
	}

	public void onError(int code, String message)
	{
		lastMessage = message;
	}

	public void setDatagram(boolean datagram)
	{
		this.datagram = datagram;
	}

	public void setMode(int lingerSeconds)
	{
		this.linger = lingerSeconds;
		if (socket != null)
		{
			try
			{
				socket.setSoLinger(lingerSeconds > 0, lingerSeconds);
			}
			catch (IOException e)
			{
				onError(135, e.getMessage());
			}
		}
	}

	public void setFlags(int trafficClass)
	{
		this.trafficClass = trafficClass;
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String host)
	{
		this.remoteHost = host == null ? "" : host;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		if (port < 0 || port > 65535)
		{
			throw new ApiException(108, "Invalid port: " + port);
		}
		this.remotePort = port;
	}

	public String getRemoteName()
	{
		Socket s = socket;
		DatagramSocket ds = datagramSocket;
		if (s != null && s.getInetAddress() != null)
		{
			return s.getInetAddress().getHostName();
		}
		if (ds != null && ds.getInetAddress() != null)
		{
			return ds.getInetAddress().getHostName();
		}
		return remoteHost;
	}

	public void bindLocal(String host)
	{
		this.localHost = host == null ? "" : host;
	}

	public void bindLocal(int port)
	{
		this.localPort = port;
	}

	public void sendControl(boolean connect) throws ApiException
	{
		if (connect)
		{
			connect(remoteHost, remotePort);
		}
		else
		{
			close();
		}
	}

	public void sendBytes(byte[] data, int offset, int length) throws ApiException
	{
		writeToSocket(Arrays.copyOfRange(data, offset, offset + length));
	}

	public void prepareReceive()
	{
		deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
	}

	public void processQueue(boolean wait, boolean failOnTimeout) throws ApiException
	{
		synchronized (syncLock)
		{
			syncLock.notifyAll();
			if (!wait)
			{
				return;
			}
			long left = deadline == 0 ? 100 : deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				if (failOnTimeout)
				{
					close();
					throw new ApiException(301, "Timeout while waiting for " + remoteHost + ":" + remotePort + ".");
				}
				return;
			}
			try
			{
				syncLock.wait(Math.min(left, 100));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new ApiException(301, "Interrupted while waiting.");
			}
		}
	}

	public void doEvents()
	{
		processQueue(true, true);
	}

	public void startSession()
	{
		beginSession();
	}

	public void endSession()
	{
		finishSession();
	}

	public void pauseSession()
	{
		suspendSession();
	}

	public void beginSession()
	{
		setReceiving(true);
	}

	public void finishSession()
	{
		close();
	}

	public void suspendSession()
	{
		setReceiving(false);
	}

	public void handleDevice(byte[] address, String vendor, String product, String serial, boolean[] blockIds)
	{
		lastMessage = "Device " + StringUtil2.toHex(address) + ": " + vendor + " " + product + " " + serial;
	}

	public void handleMessage(String message)
	{
		lastMessage = message;
	}

	public void handleError(ClientException ex, Object target, Object source)
	{
		lastError = ex;
	}

	public void close()
	{
		connected = false;
		synchronized (syncLock)
		{
			syncLock.notifyAll();
		}
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				lastMessage = e.getMessage();
			}
			socket = null;
			out = null;
		}
		if (datagramSocket != null)
		{
			datagramSocket.close();
			datagramSocket = null;
		}
	}
}
