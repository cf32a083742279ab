package ZenriRel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

final class NetUtil
{
	private NetUtil()
	{
	}

	static void put(Hashtable table, Object key, Object value)
	{
		synchronized (table)
		{
			table.put(key, value);
		}
	}

	static Object get(Hashtable table, Object key)
	{
		synchronized (table)
		{
			return table.get(key);
		}
	}

	static void release(Object waiter)
	{
		if (waiter == null)
		{
			return;
		}
		synchronized (waiter)
		{
			waiter.notifyAll();
		}
	}

	static void unlock(Object lock)
	{
		release(lock);
	}

	static void signal(Object lock)
	{
		release(lock);
	}

	static InetAddress resolve(String host, boolean preferIPv4) throws UnknownHostException
	{
		InetAddress[] addresses = InetAddress.getAllByName(host);
		if (preferIPv4)
		{
			for (InetAddress address : addresses)
			{
				if (address instanceof Inet4Address)
				{
					return address;
				}
			}
		}
		return addresses[0];
	}
}
