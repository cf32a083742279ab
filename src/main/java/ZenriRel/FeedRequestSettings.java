package ZenriRel;

// How one feed url is requested: method, credentials, extra headers, timeout, proxy and TLS protocols; -1 leaves a number unset.
public class FeedRequestSettings
{
  public String method;
  public String user;
  public String password;
  public String authValue;
  public String headers;
  public int authScheme = -1;
  public long timeout = -1;
  public String proxyServer;
  public int proxyPort = 80;
  public int proxyAuthScheme = -1;
  public String proxyUser;
  public String proxyPassword;
  public int proxySslMode = 0;
  public int sslProtocols = -1;
  public boolean allowNotModified;
}
