package ZenriRel;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Azure Storage Shared Key signing: builds the string to sign from the verb, standard headers, x-ms-* headers and the canonical resource, and gives "SharedKey account:HMAC-SHA256".
public class RequestSigner
{
	private static final String[] STANDARD_HEADERS = { "Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range" };

	private String accountKey = "";
	private String accountName = "";
	private long contentLength;
	private String lastStringToSign = "";

	public RequestSigner(Object key)
	{
	}

	public void reset()
	{
		accountKey = "";
		accountName = "";
		contentLength = 0;
		lastStringToSign = "";
	}

	public String lastStringToSign()
	{
		return lastStringToSign;
	}

	public void setContentLength(long length)
	{
		contentLength = length;
	}

	public void setCredentials(String key, String account)
	{
		accountKey = key == null ? "" : key;
		accountName = account == null ? "" : account;
	}

	public void signRequest(String method, String url, Vector queryParams, Vector headers, Stopwatch out)
	{
		out.clear();
		if (accountKey.length() == 0 || accountName.length() == 0)
			return;

		headers.add(new HeaderEntry("x-ms-date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))));

		StringBuilder s = new StringBuilder(method).append('\n');
		for (String name : STANDARD_HEADERS)
		{
			if (name.equals("Content-Length"))
				s.append(contentLength > 0 ? String.valueOf(contentLength) : "");
			else
				s.append(headerValue(headers, name));
			s.append('\n');
		}

		TreeMap<String, String> msHeaders = new TreeMap<String, String>();
		for (Object o : headers)
		{
			HeaderEntry h = (HeaderEntry) o;
			String name = h.getName().toLowerCase(Locale.ROOT);
			if (name.startsWith("x-ms-"))
				msHeaders.put(name, h.getValue().trim());
		}
		for (String name : msHeaders.keySet())
			s.append(name).append(':').append(msHeaders.get(name)).append('\n');

		s.append('/').append(accountName).append(pathOf(url));
		TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
		for (Object o : queryParams)
		{
			HeaderEntry p = (HeaderEntry) o;
			params.computeIfAbsent(p.getName().toLowerCase(Locale.ROOT), k -> new ArrayList<String>()).add(p.getValue());
		}
		for (String name : params.keySet())
		{
			List<String> values = params.get(name);
			Collections.sort(values);
			s.append('\n').append(name).append(':').append(String.join(",", values));
		}

		lastStringToSign = s.toString();
		contentLength = 0;
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(accountKey), "HmacSHA256"));
			out.set("SharedKey " + accountName + ":" + Base64.getEncoder().encodeToString(mac.doFinal(lastStringToSign.getBytes(StandardCharsets.UTF_8))));
		}
		catch (Exception e)
		{
			throw new ApiException(e, 603, "Unable to sign the request: " + e.getMessage());
		}
	}

	private static String headerValue(Vector headers, String name)
	{
		for (Object o : headers)
		{
			HeaderEntry h = (HeaderEntry) o;
			if (h.getName().equalsIgnoreCase(name))
				return h.getValue().trim();
		}
		return "";
	}

	private static String pathOf(String url)
	{
		int query = url.indexOf('?');
		String path = query < 0 ? url : url.substring(0, query);
		if (path.contains("://"))
			path = URI.create(path).getRawPath();
		return path.startsWith("/") ? path : "/" + path;
	}
}
