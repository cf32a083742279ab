package ZenriRel;

import java.util.Arrays;

// TCP connection of a DnsClient: sends each query with its two-byte length and hands each complete answer to the client.
class DnsTcpConnection extends ServerBase
{
	private final DnsClient client;
	private final MessageBuffer pending = new MessageBuffer();

	DnsTcpConnection(Object lock, DnsClient client)
	{
		super(client, lock);
		this.client = client;
	}

	public void setLastError(Exception e)
	{
		if (e != null)
		{
			client.notifyStatus(e instanceof ApiException ? ((ApiException) e).getErrorCode() : 0, e.getMessage());
		}
	}

	public void setConnected(boolean connected, boolean reportErrors)
	{
		try
		{
			if (connected)
			{
				connect(getRemoteHost(), getRemotePort());
			}
			else
			{
				close();
			}
		}
		catch (ApiException e)
		{
			if (reportErrors)
			{
				setLastError(e);
			}
			throw e;
		}
	}

	void onTimeout(int cancel)
	{
		if (cancel != 0)
		{
			close();
		}
	}

	public void flush()
	{
		synchronized (pending)
		{
			pending.clear();
		}
	}

	@Override
	public void prepareReceive()
	{
		super.prepareReceive();
		flush();
	}

	public void send(byte[] query)
	{
		writeToSocket(StringUtil2.concat(StringUtil2.toBytes((long) query.length, 2), query));
	}

	@Override
	public void process(byte[] data, boolean flag)
	{
		while (true)
		{
			byte[] answer;
			synchronized (pending)
			{
				if (data != null)
				{
					pending.append(data);
					data = null;
				}
				if (pending.size() < 2)
				{
					break;
				}
				int length = StringUtil2.toInt(pending.getBytes(), 0, 2);
				if (pending.size() < length + 2)
				{
					break;
				}
				answer = Arrays.copyOfRange(pending.getBytes(), 2, length + 2);
				pending.remove(0, length + 2);
			}
			client.onDataReceived(answer, getRemoteHost(), getRemotePort());
		}
		super.process(null, flag);
	}
}
