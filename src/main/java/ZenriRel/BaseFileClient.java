package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

// Base of the REST file-share clients: per-request query parameters and headers, uploads sent in fragments through writeChunk, the HTTP exchange (verbs 1 GET, 2 POST, 3 HEAD, 4 DELETE, 5 PUT) and its XML error body.
public abstract class BaseFileClient
{
	protected final Object delegate;
	protected final Object params;
	protected int fragmentSize = 4194304;
	protected boolean initialized;
	protected Stopwatch rangeSpec = new Stopwatch();
	protected long writePosition;
	protected Vector queryParams = new Vector();
	protected Vector headerList = new Vector();
	protected boolean keepConnection;
	protected XmlSource xmlReader = new XmlSource();

	private String authorization = "";
	private String outgoingHeaders = "";
	private String contentType = "";
	private String url = "";
	private String target = "";
	private byte[] body;
	private int bodyOffset;
	private int bodyLength;
	private long uploadLength = -1;
	private int logLevel = 1;
	private HttpClient client;
	private HttpResponse<byte[]> response;
	private Node selected;

	protected BaseFileClient(Object delegate, Object params)
	{
		this.delegate = delegate;
		this.params = params;
	}

	public static class XmlSource
	{
		private String text = "";
		private Document document;

		public void load(String text)
		{
			this.text = text;
			this.document = null;
		}

		public void parse() throws Exception
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		}

		public void clear()
		{
			text = "";
			document = null;
		}

		Document document()
		{
			return document;
		}
	}

	public abstract String getEndpoint();

	protected abstract void writeChunk(DataSource body, long writeOffset);

	public String getRequestHeaders()
	{
		return outgoingHeaders;
	}

	public void setRequestHeaders(String value)
	{
		outgoingHeaders = value;
	}

	public void setRange(String value)
	{
		rangeSpec.set(value);
	}

	public String getBackupIntent()
	{
		return authorization;
	}

	public void setBackupIntent(String value)
	{
		authorization = value;
	}

	public void setContentType(String value)
	{
		contentType = value;
	}

	public void reset()
	{
		clearRequest();
		closeConnection();
		authorization = "";
		outgoingHeaders = "";
		contentType = "";
		rangeSpec.clear();
		fragmentSize = 4194304;
		writePosition = 0;
		target = "";
		logLevel = 1;
		initialized = true;
	}

	protected String getProperty(PropertyAccessor prop) throws ApiException
	{
		if (prop.is("FragmentSize"))
		{
			if (prop.isGet())
				return String.valueOf(fragmentSize);
			fragmentSize = prop.intValue();
		}
		else if (prop.is("LogLevel"))
		{
			if (prop.isGet())
				return String.valueOf(logLevel);
			logLevel = prop.intValue();
		}
		else if (prop.is("KeepAlive"))
		{
			if (prop.isGet())
				return keepConnection ? "True" : "False";
			keepConnection = prop.booleanValue();
		}
		return "";
	}

	protected void addQueryParam(String name, String value)
	{
		queryParams.add(new HeaderEntry(name, value));
	}

	protected void addHeader(String name, String value)
	{
		headerList.add(new HeaderEntry(name, value));
	}

	protected boolean containsParam(Vector entries, String name)
	{
		for (Object o : entries)
			if (((HeaderEntry) o).getName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	protected void split(String text, String separator, StringList out)
	{
		int start = 0;
		int at;
		while ((at = text.indexOf(separator, start)) >= 0)
		{
			out.add(text.substring(start, at));
			start = at + separator.length();
		}
		out.add(text.substring(start));
	}

	protected long sourceLength(DataSource source)
	{
		return source.getLength();
	}

	protected void setUploadLength(long length)
	{
		uploadLength = length;
	}

	protected boolean usesUploadStream(String localFile)
	{
		return lengthOf(localFile) == 0;
	}

	protected void finishRange()
	{
		uploadLength = -1;
	}

	protected void sendFromFile(String fn, int verb, String localFile)
	{
		byte[] bytes;
		try (RandomAccessFile file = new RandomAccessFile(localFile, "r"))
		{
			long length = uploadLength >= 0 ? uploadLength : file.length() - writePosition;
			bytes = new byte[(int) length];
			file.seek(writePosition);
			file.readFully(bytes);
		}
		catch (java.io.IOException e)
		{
			throw new ApiException(e, 102, "Unable to read " + localFile + ": " + e.getMessage());
		}
		executeRequest(fn, verb, bytes, bytes.length, true);
	}

	protected void executeRequest(String fn, int verb, byte[] bytes, int nobytes, boolean disposeBytes)
	{
		try
		{
			setUrl(fn);
			setBody(bytes, 0, nobytes < 0 ? bytes.length : nobytes);
			sendRequest(verb, disposeBytes);
		}
		finally
		{
			if (!keepConnection)
				closeConnection();
			releaseResponse();
			clearRequest();
		}
	}

	protected void buildCanonicalRequest(int verb, Stopwatch canonical)
	{
		canonical.set(methodOf(verb));
	}

	protected void setUrl(String value)
	{
		if (value.contains("://"))
			url = target = value;
		else if (value.length() == 0 || value.startsWith("?"))
			url = target + value;
		else if (value.startsWith("/"))
		{
			URI t = URI.create(target);
			url = t.getScheme() + "://" + t.getRawAuthority() + value;
		}
		else
			url = target.substring(0, target.lastIndexOf('/') + 1) + value;
	}

	protected void setBody(byte[] bytes, int offset, int length)
	{
		body = bytes;
		bodyOffset = offset;
		bodyLength = length;
	}

	protected void sendRequest(int verb, boolean disposeBytes)
	{
		String method = methodOf(verb);
		HttpRequest.BodyPublisher publisher = body != null && bodyLength > 0
				? HttpRequest.BodyPublishers.ofByteArray(body, bodyOffset, bodyLength)
				: HttpRequest.BodyPublishers.noBody();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method, publisher);
		for (String line : outgoingHeaders.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		if (authorization.length() > 0)
			request.header("Authorization", authorization);
		if (contentType.length() > 0)
			request.header("Content-Type", contentType);
		if (rangeSpec.length() > 0)
			request.header("Range", rangeSpec.value());
		if (disposeBytes)
			body = null;
		try
		{
			if (client == null)
				client = HttpClient.newHttpClient();
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new ApiException(e, 301, "Interrupted: " + e.getMessage());
		}
		catch (java.io.IOException e)
		{
			throw new ApiException(e, 301, "Unable to reach " + url + ": " + e.getMessage());
		}
		if (response.statusCode() >= 300)
		{
			byte[] data = responseData();
			if (data.length > 0)
			{
				Stopwatch text = new Stopwatch();
				text.set(data);
				parseErrorResponse(text);
			}
			checkErrorCode();
			throw new ApiException(response.statusCode(), "HTTP " + response.statusCode() + " from " + url);
		}
	}

	private static String methodOf(int verb)
	{
		switch (verb)
		{
		case 1: return "GET";
		case 2: return "POST";
		case 3: return "HEAD";
		case 4: return "DELETE";
		case 5: return "PUT";
		default: throw new ApiException(101, "Unknown HTTP verb: " + verb);
		}
	}

	protected void closeConnection()
	{
		client = null;
	}

	protected void releaseResponse()
	{
		response = null;
	}

	protected void clearRequest()
	{
		queryParams.clear();
		headerList.clear();
		body = null;
		bodyLength = 0;
		uploadLength = -1;
	}

	protected void checkErrorCode()
	{
	}

	protected void parseErrorResponse(Stopwatch text)
	{
		throw new ApiException(600, "Server Error: " + text.value());
	}

	protected String responseHeader(String name)
	{
		return response == null ? "" : response.headers().firstValue(name).orElse("");
	}

	protected byte[] responseData()
	{
		return response == null || response.body() == null ? new byte[0] : response.body();
	}

	protected static String asText(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	protected static int lengthOf(String text)
	{
		return text == null ? 0 : text.length();
	}

	protected void clearXml()
	{
		xmlReader.clear();
		selected = null;
	}

	protected void selectXPath(String path)
	{
		if (!trySelectXPath(path))
			throw new ApiException(101, "XPath not found: " + path);
	}

	protected boolean trySelectXPath(String path)
	{
		try
		{
			Node node = xmlReader.document() == null ? null
					: (Node) XPathFactory.newInstance().newXPath().evaluate(path, xmlReader.document(), XPathConstants.NODE);
			if (node == null)
				return false;
			selected = node;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	protected String xpathText()
	{
		return selected == null ? "" : selected.getTextContent();
	}
}
