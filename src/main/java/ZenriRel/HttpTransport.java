package ZenriRel;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Arrays;

// HTTP client of the transports built on it: setHttpMethod (1 GET, 2 POST) sends the request to the set URL and keeps the response body; events go to the subclass.
abstract class HttpTransport
{
	protected final Object lock;
	private boolean internal = false;
	private int timeout = 60;
	private URI url = null;
	private byte[] postData = ThreadUtil.EMPTY_BYTES;
	private String contentType = "";
	private String accept = "";
	private byte[] body = ThreadUtil.EMPTY_BYTES;
	private long deadline = 0;

	protected HttpTransport(Object listener, Object config)
	{
		this.lock = config != null ? config : this;
	}

	public void setInternal(boolean internal)
	{
		this.internal = internal;
	}

	public void setTimeout(int seconds)
	{
		if (seconds < 0)
		{
			throw new ClientException(108, "Invalid timeout: " + seconds);
		}
		this.timeout = seconds;
	}

	public void setUrl(String url)
	{
		try
		{
			URI uri = URI.create(url);
			if (uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())))
			{
				throw new IllegalArgumentException("not an http(s) URL");
			}
			this.url = uri;
		}
		catch (IllegalArgumentException e)
		{
			throw new ClientException(108, "Invalid URL <" + url + ">: " + e.getMessage());
		}
	}

	public void setPostData(byte[] data, int offset, int length)
	{
		this.postData = Arrays.copyOfRange(data, offset, offset + length);
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType == null ? "" : contentType;
	}

	public void setAccept(String accept)
	{
		this.accept = accept == null ? "" : accept;
	}

	public String getRemoteHost()
	{
		return url == null ? "" : url.getHost();
	}

	public int getRemotePort()
	{
		if (url == null)
		{
			return 0;
		}
		return url.getPort() >= 0 ? url.getPort() : ("https".equalsIgnoreCase(url.getScheme()) ? 443 : 80);
	}

	public byte[] getBody()
	{
		return body;
	}

	public void setHttpMethod(int method) throws ClientException
	{
		if (method != 1 && method != 2)
		{
			throw new ClientException(108, "Unsupported HTTP method: " + method);
		}
		if (url == null)
		{
			throw new ClientException(101, "No URL given.");
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(url);
		if (timeout > 0)
		{
			request.timeout(Duration.ofSeconds(timeout));
		}
		if (!accept.isEmpty())
		{
			request.header("Accept", accept);
		}
		if (method == 2)
		{
			if (!contentType.isEmpty())
			{
				request.header("Content-Type", contentType);
			}
			request.POST(HttpRequest.BodyPublishers.ofByteArray(postData));
		}
		else
		{
			request.GET();
		}
		HttpClient.Builder client = HttpClient.newBuilder().followRedirects(internal ? HttpClient.Redirect.NEVER : HttpClient.Redirect.NORMAL);
		if (timeout > 0)
		{
			client.connectTimeout(Duration.ofSeconds(timeout));
		}
		startStream();
		HttpResponse<byte[]> response;
		try
		{
			response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (IOException e)
		{
			onError(151, e.getMessage());
			throw new ClientException(151, "HTTP request to " + url + " failed: " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new ClientException(151, "HTTP request to " + url + " interrupted.");
		}
		checkServer(response);
		sendText("HTTP " + response.statusCode() + " from " + url);
		if (response.statusCode() >= 300)
		{
			onError(151, "HTTP status " + response.statusCode());
			throw new ClientException(151, "HTTP request to " + url + " returned status " + response.statusCode() + ".");
		}
		body = response.body();
		endStream();
	}

	private void checkServer(HttpResponse<byte[]> response)
	{
		if (response.sslSession().isEmpty())
		{
			return;
		}
		try
		{
			Certificate[] chain = response.sslSession().get().getPeerCertificates();
			if (chain.length > 0 && chain[0] instanceof X509Certificate)
			{
				X509Certificate cert = (X509Certificate) chain[0];
				boolean[] accept = { true };
				onData(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), "OK", accept);
				if (!accept[0])
				{
					throw new ClientException(152, "Server certificate of " + url.getHost() + " refused.");
				}
			}
		}
		catch (javax.net.ssl.SSLPeerUnverifiedException | CertificateEncodingException e)
		{
			throw new ClientException(152, "Server certificate of " + url.getHost() + " unreadable: " + e.getMessage());
		}
	}

	public void prepareReceive()
	{
		deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
	}

	public void execute(boolean wait, boolean failOnTimeout) throws ClientException
	{
		synchronized (lock)
		{
			lock.notifyAll();
			if (!wait)
			{
				return;
			}
			long left = deadline == 0 ? 100 : deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				if (failOnTimeout)
				{
					throw new ClientException(301, "Timeout while waiting for " + getRemoteHost() + ".");
				}
				return;
			}
			try
			{
				lock.wait(Math.min(left, 100));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new ClientException(301, "Interrupted while waiting.");
			}
		}
	}

	public void doEvents()
	{
		execute(true, true);
	}

	public void close()
	{
		closeStream();
	}

	protected void beginTransfer()
	{
		body = ThreadUtil.EMPTY_BYTES;
	}

	protected void endTransfer()
	{
		postData = ThreadUtil.EMPTY_BYTES;
	}

	protected void closeTransfer()
	{
		body = ThreadUtil.EMPTY_BYTES;
		url = null;
	}

	public abstract void onError(int code, String message);

	public abstract void sendText(String text);

	public abstract void onData(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	public abstract void startStream();

	public abstract void endStream();

	public abstract void closeStream();
}
