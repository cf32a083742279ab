package ZenriRel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout * 1000);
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
				lastMessage = e.getMessage();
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
			socket.setSoTimeout(timeout * 1000);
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
	}
}
