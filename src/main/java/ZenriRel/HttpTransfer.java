package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// HTTP client on the JDK's HttpURLConnection: request settings, an HTTP proxy or SOCKS firewall, and the response reported to an HttpEventListener.
public class HttpTransfer
{
  private final HttpEventListener events;
  private final Map<String, String> settings = new LinkedHashMap<>();
  private long timeout = 60;
  private String user = "";
  private String password = "";
  private int authScheme = 0;
  private String httpMethod = "";
  private String otherHeaders = "";
  private String contentType = "";
  private String postData = "";
  private int followRedirects = 0;
  private int securityProvider = 0;
  private boolean proxyAutoDetect = false;
  private String proxyServer = "";
  private int proxyPort = 80;
  private String proxyUser = "";
  private String proxyPassword = "";
  private int proxyAuthScheme = 0;
  private int proxySSL = 0;
  private boolean firewallAutoDetect = false;
  private String firewallHost = "";
  private int firewallPort = 0;
  private String firewallUser = "";
  private String firewallPassword = "";
  private int firewallType = 0;
  private String statusLine = "";
  private String transferredData = "";

  public HttpTransfer(HttpEventListener events)
  {
    this.events = events;
  }

  public String config(String setting)
  {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      String value = settings.get(setting.trim().toLowerCase(Locale.ROOT));
      return value == null ? "" : value;
    }
    settings.put(setting.substring(0, eq).trim().toLowerCase(Locale.ROOT), setting.substring(eq + 1).trim());
    return "";
  }

  public void setTimeout(long seconds)
  {
    this.timeout = seconds;
  }

  public void setUser(String user)
  {
    this.user = user == null ? "" : user;
  }

  public void setPassword(String password)
  {
    this.password = password == null ? "" : password;
  }

  public void setAuthScheme(int scheme)
  {
    this.authScheme = scheme;
  }

  public void setHttpMethod(String method)
  {
    this.httpMethod = method == null ? "" : method;
  }

  public void setOtherHeaders(String headers)
  {
    this.otherHeaders = headers == null ? "" : headers;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType == null ? "" : contentType;
  }

  public void setPostData(String data)
  {
    this.postData = data == null ? "" : data;
  }

  public void setFollowRedirects(int mode)
  {
    this.followRedirects = mode;
  }

  public void setSecurityProvider(int provider)
  {
    this.securityProvider = provider;
  }

  public void setProxyAutoDetect(boolean autoDetect)
  {
    this.proxyAutoDetect = autoDetect;
  }

  public void setProxyServer(String server)
  {
    this.proxyServer = server == null ? "" : server;
  }

  public void setProxyPort(int port)
  {
    this.proxyPort = checkPort(port);
  }

  public void setProxyUser(String user)
  {
    this.proxyUser = user == null ? "" : user;
  }

  public void setProxyPassword(String password)
  {
    this.proxyPassword = password == null ? "" : password;
  }

  public void setProxyAuthScheme(int scheme)
  {
    this.proxyAuthScheme = scheme;
  }

  public void setProxySSL(int mode)
  {
    this.proxySSL = mode;
  }

  public void setFirewallAutoDetect(boolean autoDetect)
  {
    this.firewallAutoDetect = autoDetect;
  }

  public void setFirewallHost(String host)
  {
    this.firewallHost = host == null ? "" : host;
  }

  public void setFirewallPort(int port)
  {
    this.firewallPort = checkPort(port);
  }

  public void setFirewallUser(String user)
  {
    this.firewallUser = user == null ? "" : user;
  }

  public void setFirewallPassword(String password)
  {
    this.firewallPassword = password == null ? "" : password;
  }

  public void setFirewallType(int type)
  {
    this.firewallType = type;
  }

  public String getStatusLine()
  {
    return statusLine;
  }

  public String getTransferredData()
  {
    return transferredData;
  }

  public void get(String url) throws TransferException
  {
    send("GET", url, null);
  }

  public void post(String url) throws TransferException
  {
    send(httpMethod.isEmpty() || httpMethod.equalsIgnoreCase("get") ? "POST" : httpMethod, url, postData);
  }

  private static int checkPort(int port)
  {
    if (port < 0 || port > 65535) {
      throw new ErrorCodeException(108, "Invalid port: " + port);
    }
    return port;
  }

  private Proxy proxyFor(URL url) throws IOException
  {
    if (proxyAutoDetect || firewallAutoDetect) {
      try {
        List<Proxy> found = ProxySelector.getDefault().select(url.toURI());
        return found.isEmpty() ? Proxy.NO_PROXY : found.get(0);
      } catch (java.net.URISyntaxException e) {
        throw new IOException(e.getMessage());
      }
    }
    if (firewallType != 0 && !firewallHost.isEmpty()) {
      Proxy.Type type = firewallType == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
      return new Proxy(type, new InetSocketAddress(firewallHost, firewallPort != 0 ? firewallPort : firewallType == 1 ? 80 : 1080));
    }
    if (!proxyServer.isEmpty()) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    }
    return Proxy.NO_PROXY;
  }

  private static String basic(String user, String password)
  {
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  private void authorize(HttpURLConnection c, boolean viaProxy)
  {
    if (!user.isEmpty() && authScheme == 0) {
      c.setRequestProperty("Authorization", basic(user, password));
    }
    if (viaProxy && !proxyUser.isEmpty() && proxyAuthScheme == 0) {
      c.setRequestProperty("Proxy-Authorization", basic(proxyUser, proxyPassword));
    }
    c.setAuthenticator(new Authenticator()
    {
      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
        boolean proxy = getRequestorType() == RequestorType.PROXY;
        String name = proxy ? (firewallType > 1 ? firewallUser : proxyUser) : user;
        String secret = proxy ? (firewallType > 1 ? firewallPassword : proxyPassword) : password;
        int scheme = proxy ? proxyAuthScheme : authScheme;
        return name.isEmpty() || scheme == 3 ? null : new PasswordAuthentication(name, secret.toCharArray());
      }
    });
  }

  private void send(String method, String url, String body) throws TransferException
  {
    statusLine = "";
    transferredData = "";
    HttpURLConnection c = null;
    try {
      URL target = URI.create(url).toURL();
      Proxy proxy = proxyFor(target);
      c = (HttpURLConnection) target.openConnection(proxy);
      int ms = timeout > 0 ? (int) Math.min(Integer.MAX_VALUE, timeout * 1000) : 0;
      c.setConnectTimeout(ms);
      c.setReadTimeout(ms);
      c.setInstanceFollowRedirects(followRedirects != 0);
      c.setRequestMethod(method.toUpperCase(Locale.ROOT));
      String agent = settings.get("useragent");
      if (agent != null) {
        c.setRequestProperty("User-Agent", agent);
      }
      authorize(c, proxy != Proxy.NO_PROXY);
      for (String line : otherHeaders.split("\r?\n")) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          c.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
      if (body != null) {
        byte[] data = body.getBytes(StandardCharsets.ISO_8859_1);
        if (!contentType.isEmpty()) {
          c.setRequestProperty("Content-Type", contentType);
        }
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = c.getOutputStream()) {
          out.write(data);
        }
      }
      int code = c.getResponseCode();
      events.onConnected(0, "Connected to " + target.getHost());
      statusLine = c.getHeaderField(0) == null ? "" : c.getHeaderField(0);
      events.onStatus(statusLine.startsWith("HTTP/") ? statusLine.substring(5, statusLine.indexOf(' ') < 0 ? statusLine.length() : statusLine.indexOf(' ')) : "",
          code, c.getResponseMessage() == null ? "" : c.getResponseMessage());
      for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
        events.onHeader(c.getHeaderFieldKey(i), c.getHeaderField(i));
      }
      transferredData = ByteConverter.wrap(readBody(c, code));
      if (code >= 300) {
        events.onError(code, statusLine);
        throw new TransferException(code, statusLine);
      }
    } catch (IOException | IllegalArgumentException e) {
      events.onError(151, e.getMessage());
      throw new TransferException(151, "Failed to reach " + url + ": " + e);
    } finally {
      if (c != null) {
        c.disconnect();
        events.onDisconnected(0, "Disconnected.");
      }
    }
  }

  private byte[] readBody(HttpURLConnection c, int code) throws IOException
  {
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
    if (in == null) {
      return all.toByteArray();
    }
    long length = c.getContentLengthLong();
    events.onStartTransfer(1);
    try (InputStream body = in) {
      byte[] buf = new byte[8192];
      int n;
      while ((n = body.read(buf)) > 0) {
        all.write(buf, 0, n);
        byte[] chunk = java.util.Arrays.copyOf(buf, n);
        events.onTransfer(1, all.size(), length > 0 ? (int) (all.size() * 100 / length) : 0, chunk);
      }
    }
    events.onEndTransfer(1);
    return all.toByteArray();
  }
}
