/*
 * Holds proxy host and port strings with two status flags, and opens TCP sockets. setProxy
 * classifies both strings as IPv4 or IPv6 literals and sets proxyEnabled and connected from that.
 * openSocket resolves proxyHost as the local bind address and proxyPort as the address to connect
 * to, then connects with the timeout field. reset clears both strings and both flags.
 */
package ZenriRel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

class SocketConnector
{
	private int timeout = 300;
	private boolean proxyEnabled = false;
	private boolean connected = false;
	private String proxyHost = "";
	private String proxyPort = "";

	public boolean isProxyEnabled()
	{
		return this.proxyEnabled;
	};

	public void setProxyEnabled(boolean flag)
	{
		this.proxyEnabled = flag;
	};

	public boolean isConnected()
	{
		return this.connected;
	};

	public void setConnected(boolean flag)
	{
		this.connected = flag;
	};

	/**
	 * If host and port are both unchanged, the flags are left as they are. host must be non-null
	 * because its length is read below.
	 */
	public void setProxy(String host, String port)
	{
		// Check whether new values match existing values.
		if (this.proxyHost.equals(host) && this.proxyPort.equals(port))
		{
			// Skip if same values.
			return;
		}

		// Save the proxy host and port.
		this.proxyHost = host;
		this.proxyPort = port;
		
		// True when no proxy host is given.
		boolean hasProxyHost = (host.length() != 0) ? false : true;

		// Save proxy host status.
		boolean isHostIPv4 = isIpv4(host);
		boolean isHostIPv6 = isIpv6(host);
		
		// Save proxy port status.
		boolean isPortIPv4 = isIpv4(port);
		boolean isPortIPv6 = isIpv6(port);


		// Handle an IP address given without a host.
		if (hasProxyHost && (isPortIPv4 || isPortIPv6))
		{
			this.proxyEnabled = true;
			this.connected = isPortIPv6 ? true : false;
		}

		else if(!hasProxyHost && (isHostIPv4 || isHostIPv6 || isPortIPv4 || isPortIPv6))
		{
			this.proxyEnabled = true;
			this.connected = isHostIPv6 && isPortIPv6 ? true : false;
		}

		else
		{
			// Not a proxy
			this.proxyEnabled = false;
			this.connected = true;
		}
	}

	public void reset()
	{
		this.proxyEnabled = false;
		this.connected = false;
		this.proxyHost = "";
		this.proxyPort = "";
	}

	public Socket openSocket(int bindPort, int socketPort, boolean reuseAddr, boolean isNoProxy)
	{
		Socket s = null;
		InetAddress bindToAddress =null;
		try
		{
			if(!StringUtil2.isEmpty(proxyHost))
			{
				bindToAddress = NetUtil.resolve(proxyHost, true);
			}
		
			// proxyPort is resolved as the connect target, and socketPort supplies the port
			// number.
			InetAddress connectToAddress = NetUtil.resolve(proxyPort, true);

			// With no bind host but a nonzero bindPort, a local address of the same class as the
			// target is picked, so an IPv4 target gets an IPv4 local address. Lookup uses
			// localhost for a loopback target and the machine's host name otherwise.
			if (bindToAddress == null && bindPort != 0)
			{
				// bind to a local address of the same type as the target
				String hostName = connectToAddress.isLoopbackAddress()
					? "localhost"
					: InetAddress.getLocalHost().getHostName();

				// get all addresses for the host name
				InetAddress[] addresses = InetAddress.getAllByName(hostName);

				// find address of proper type
				for (int i=0; i<addresses.length; i++)
				{
					if(addresses[i].getClass() == connectToAddress.getClass())
					{
						bindToAddress = addresses[i];
						break;
					}
				}

				if (bindToAddress == null)
				{
					throw new ApiException(1118, "Failed to get a local address for socket");
				}             
			}

			// Proxy.NO_PROXY makes the socket connect directly, without going through any proxy.
			if (isNoProxy)
			{
				s = new Socket(Proxy.NO_PROXY);
			}
			else
			{
				s = new Socket();
			}

			// Address reuse is set before bind, which is where it has an effect.
			if (reuseAddr)
			{
				s.setReuseAddress(true);
			}

			if(bindToAddress != null)
			{
				s.bind(new InetSocketAddress(bindToAddress, bindPort));
			}

			// Socket.connect reads timeout as milliseconds, so this waits up to 300 ms.
			s.connect(new InetSocketAddress(connectToAddress, socketPort), timeout);

			
			// Set status to connected.
			this.connected = true;
			// A successful connect sets both flags, whatever setProxy decided before.
			this.proxyEnabled = true;
		}
		catch(Exception e)
		{
			// Set status to not connected.
			this.connected = false;
			// Any failure in resolving, binding or connecting returns null, and proxyEnabled keeps
			// its earlier value.
			s = null;
		}

		return s;
	}

	private boolean isIpv4(String s)
	{
		boolean isIpv4 = true;
		String[] parts = StringUtil2.split(s, ".");
	
		if(parts.length != 4)
		{
			return false;
		}
		
		for(int n = 0; n < parts.length; ++n)
		{
			try
			{
				long value = StringUtil2.parseLong(parts[n]);
	
				if(value < 0 || value > 255)
				{
					isIpv4 = false;
					break;
				}
			}
			catch(Exception e)
			{
				isIpv4 = false;
				break;
			}
		}
	
		return isIpv4;
	}

	private boolean isIpv6(String s)
	{
		boolean isIpv6 = true;
		
		if((StringUtil2.isEmpty(s)) || (s.contains(":") == false))
		{
			isIpv6 = false;
		}
		else
		{
			for(int n = 0; n < s.length(); ++n)
			{
				char c = s.charAt(n);
			
				if(((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == ':') || (c == '%'))
				{
					continue;
				}
				else
				{
					isIpv6 = false;
					break;
				}
			}
		}
	
		return isIpv6;
	}
}
