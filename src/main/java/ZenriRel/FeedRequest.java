/*
 * Fetches a remote feed over HTTP and passes the body to a FeedParser. readFeed takes per-URL
 * request settings from the call context, creates a new HttpTransfer with this object as its
 * listener, and applies authentication, timeout, method, header, proxy and TLS options before
 * sending a GET or POST. Of the listener callbacks, only onStatus does anything: it records the
 * status code, which the failure path reads to decide whether a 304 is acceptable. The context's
 * proxy settings go to either the firewall setters or the HTTP proxy setters, depending on
 * firewallType.
 */
package ZenriRel;

public class FeedRequest implements HttpEventListener, FeedReader
{
  /**
   * A new transfer is created on each readFeed call. The helper methods and the failure path use
   * this field, so they rely on readFeed having set it first.
   */
  private HttpTransfer http;
  /**
   * Appended to baseUrl to form the request URL; nothing in this class changes it from empty.
   */
  private String urlSuffix = "";

  /**
   * Set by onStatus during the transfer and read after a TransferException.
   */
  private int statusCode;
  private FeedParser parser = null;

  private String baseUrl = "";

  public FeedRequest(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  /**
   * Converts the context input item to bytes and sets them as the request body; this must happen
   * before post.
   */
  private void setPostData(RsbItem item) throws ErrorCodeException, ParseException {
    this.http.setPostData(ByteConverter.wrap(LoaderUtil.toBytes(item)));
  }

  /**
   * Any autoDetect value other than null or "false" turns on proxy auto-detection and skips all
   * the manual settings below, so "true" and "yes" both count.
   */
  private void applyHttpProxy(ProxySettings proxy, HttpTransfer transfer) throws ErrorCodeException {
    if ((proxy.autoDetect != null) && (!proxy.autoDetect.equals("false")))
    {
      transfer.setProxyAutoDetect(true);
    }
    else {
      if (proxy.server != null) {
        transfer.setProxyServer(proxy.server);
      }
      if (proxy.user != null) {
        transfer.setProxyUser(proxy.user);
      }
      if (proxy.password != null) {
        transfer.setProxyPassword(proxy.password);
      }
      if (proxy.port != null) {
        // A port that converts to 0 is not applied, which leaves the transfer's own port in place.
        int port = LoaderUtil.toInt(proxy.port);
        if (port != 0) {
          transfer.setProxyPort(port);
        }
      }
      if (proxy.authScheme != null)
      {
        // Each scheme is accepted by name, case-insensitively, or by its digit, so "NTLM" and "4"
        // both select 4. An unrecognised value sets nothing.
        if ((proxy.authScheme.toLowerCase().equals("basic")) || (proxy.authScheme.equals("0")))
          transfer.setProxyAuthScheme(0);
        else if ((proxy.authScheme.toLowerCase().equals("digest")) || (proxy.authScheme.equals("1")))
          transfer.setProxyAuthScheme(1);
        else if ((proxy.authScheme.toLowerCase().equals("ntlm")) || (proxy.authScheme.equals("4")))
          transfer.setProxyAuthScheme(4);
      }
      if (proxy.sslMode != null)
      {
        // Matching uses a prefix here, so any value starting with "auto", such as "automatic",
        // selects 0.
        if ((proxy.sslMode.toLowerCase().startsWith("auto")) || (proxy.sslMode.equals("0")))
          transfer.setProxySSL(0);
        else if ((proxy.sslMode.toLowerCase().equals("always")) || (proxy.sslMode.equals("1")))
          transfer.setProxySSL(1);
        else if ((proxy.sslMode.toLowerCase().equals("never")) || (proxy.sslMode.equals("2")))
          transfer.setProxySSL(2);
        else if ((proxy.sslMode.toLowerCase().equals("tunnel")) || (proxy.sslMode.equals("3")))
          transfer.setProxySSL(3);
      }
    }
  }

  /**
   * Uses the same auto-detect rule as applyHttpProxy. Host, user, password and port are set on
   * this.http rather than on transfer; readFeed passes this.http, so both refer to the same
   * object.
   */
  private void applyFirewall(ProxySettings proxy, HttpTransfer transfer) throws ErrorCodeException {
    if ((proxy.autoDetect != null) && (!proxy.autoDetect.equals("false")))
    {
      this.http.setFirewallAutoDetect(true);
    }
    else {
      if (proxy.server != null) {
        this.http.setFirewallHost(proxy.server);
      }
      if (proxy.user != null) {
        this.http.setFirewallUser(proxy.user);
      }
      if (proxy.password != null) {
        this.http.setFirewallPassword(proxy.password);
      }
      if (proxy.port != null) {
        int port = LoaderUtil.toInt(proxy.port);
        if (port != 0) {
          this.http.setFirewallPort(port);
        }
      }
      if (proxy.firewallType != null)
      {
        // A firewallType of "http" never reaches this method, because readFeed sends that case to
        // applyHttpProxy.
        if ((proxy.firewallType.toLowerCase().equals("tunnel")) || (proxy.firewallType.equals("1")))
          transfer.setFirewallType(1);
        else if ((proxy.firewallType.toLowerCase().equals("socks4")) || (proxy.firewallType.equals("2")))
          transfer.setFirewallType(2);
        else if ((proxy.firewallType.toLowerCase().equals("socks5")) || (proxy.firewallType.equals("3")))
          transfer.setFirewallType(3);
      }
    }
  }

  @Override
  public void onConnected(int statusCode, String description)
  {
  }

  @Override
  public void onConnectionStatus(String connectionEvent, int statusCode, String description)
  {
  }

  @Override
  public void onDisconnected(int statusCode, String description)
  {
  }

  @Override
  public void onEndTransfer(int direction)
  {
  }

  @Override
  public void onError(int errorCode, String description)
  {
  }

  @Override
  public void onHeader(String field, String value)
  {
  }

  @Override
  public void onLog(int logLevel, String message, String logType)
  {
  }

  @Override
  public void onRedirect(String location, boolean[] accept)
  {
  }

  @Override
  public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
  {
  }

  // Leaves the certificate decision of the transfer component in place.
  @Override
  public void onSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
  {
  }

  @Override
  public void onSSLStatus(String message)
  {
  }

  @Override
  public void onStartTransfer(int direction)
  {
  }

  /**
   * The status is kept for the 304 check in readFeed's failure handling.
   */
  @Override
  public void onStatus(String httpVersion, int statusCode, String description)
  {
    this.statusCode = statusCode;
  }

  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
  {
  }

  /**
   * On a TransferException, readFeed returns normally only when settings exist, allowNotModified
   * is set, the status line is non-empty and onStatus recorded 304. Any other transfer failure
   * becomes a ParseException that names the URL.
   */
  @Override
  public void readFeed(FeedCallContext context, boolean option)
    throws ParseException
  {
    String url = this.baseUrl + this.urlSuffix;
    FeedRequestSettings settings = null;
    try
    {
      // The lookup uses the normalised URL key first, then the default entry under "". If both are
      // missing, settings stays null and only the transfer defaults apply.
      if ((settings = (FeedRequestSettings)context.requestSettings.get(LoaderUtil.toLookupKey(url))) == null) {
        settings = (FeedRequestSettings)context.requestSettings.get("");
      }
      this.http = new HttpTransfer(this);
      // This is the default timeout; settings.timeout replaces it unless that value is -1.
      this.http.setTimeout(-1L);
      // This is the default TLS configuration; it is replaced further down when
      // settings.sslProtocols is not -1.
      this.http.config("SSLEnabledProtocols=16320");
      if (settings != null)
      {
        String headers = "";
        if (settings.authValue != null) {
          headers = HeaderNames.authHeader + ": " + settings.authValue;
        }
        if (settings.authValue != null) {
          headers = HeaderNames.tokenHeader + ": " + settings.authValue;
        }
        if (settings.authValue != null) {
          headers = HeaderNames.keyHeader + ": " + settings.authValue + "\r\n";
        }
        if (settings.password != null) {
          this.http.setPassword(settings.password);
        }
        if (settings.user != null) {
          this.http.setUser(settings.user);
        }
        if (settings.timeout != -1) {
          this.http.setTimeout(settings.timeout);
        }
        if (settings.method != null) {
          this.http.setHttpMethod(settings.method);
        }
        if (settings.headers != null) {
          // Extra headers from the settings are appended after any header built from authValue.
          headers = headers + settings.headers;
        }
        this.http.setOtherHeaders(headers);
        if (settings.authScheme > -1) {
          this.http.setAuthScheme(settings.authScheme);
        }
        if (settings.proxyServer != null) {
          this.http.setProxyServer(settings.proxyServer);
          this.http.setProxyPort(settings.proxyPort);
          // With proxyAuthScheme -1, scheme 3 is used and no proxy user or password is set.
          if (settings.proxyAuthScheme == -1)
            this.http.setProxyAuthScheme(3);
          else {
            this.http.setProxyAuthScheme(settings.proxyAuthScheme);
            this.http.setProxyUser(settings.proxyUser);
            this.http.setProxyPassword(settings.proxyPassword);
          }
          this.http.setProxySSL(settings.proxySslMode);
        }
        if (settings.sslProtocols != -1) {
          this.http.config("SSLEnabledProtocols=" + settings.sslProtocols);
        }
      }
      this.http.config("useragent=FeedAgent - http://www.feedagent.example");
      this.http.setFollowRedirects(1);
      // This runs after the settings proxy, so non-null context proxy values override the ones
      // taken from settings.
      String firewallType = context.proxySettings.firewallType;
      if ((firewallType != null) && (!firewallType.equalsIgnoreCase("http"))) {
        applyFirewall(context.proxySettings, this.http);
      }
      else {
        applyHttpProxy(context.proxySettings, this.http);
      }
      // Unless the UseManagedSecurityAPI option reads back as true, with false as the default,
      // security provider 1 is selected.
      if (!StringUtils.toBoolean(this.http.config("UseManagedSecurityAPI"), false)) {
        this.http.setSecurityProvider(1);
      }
      this.parser = new FeedParser(context);
      RsbItem input = context.getInput();
      // GET is used when there are no settings, no method, or the method "get" in any case. Any
      // other method POSTs the input as a form body.
      if ((settings == null) || (settings.method == null) || ("get".equals(settings.method.toLowerCase())))
      {
        this.http.get(url);
      }
      else {
        setPostData(input);
        this.http.setHttpMethod(settings.method);
        this.http.setContentType("application/x-www-form-urlencoded");
        this.http.post(url);
      }
      this.http.config("encoding=UTF-8/");
      // The transferred bytes are decoded only when the encoding option reads back non-empty;
      // otherwise the raw bytes go to the parser.
      if (!this.http.config("encoding").equals("")) {
        this.parser.parse(ByteConverter.decode(this.http.getTransferredData()));
      } else {
        this.parser.parse(this.http.getTransferredData());
      }
      // A parser error is raised with the parser's own code and message.
      if (this.parser.getErrorCode() != null)
        throw new ParseException(this.parser.getErrorCode(), this.parser.getErrorMessage());
    }
    catch (TransferException transferException)
    {
      // A 304 response is accepted when the settings allow it
      if ((settings == null) || (!settings.allowNotModified) || (LoaderUtil.isEmpty(this.http.getStatusLine())) || (304 != this.statusCode))
        throw new ParseException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + transferException.getMessage());
    }
  }
}
