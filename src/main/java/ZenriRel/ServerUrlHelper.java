/*
 * Works out the Salesforce endpoint URLs for a connection from its BindOptions and an OAuth access
 * token. resolve gets the token, asks the identity API for the enterprise server URL and passes it
 * to create. create returns the helper cached for the scope under SalesforceUrlResolver, or else
 * picks the login URL, finds the server URL, turns its SOAP version into a {version} placeholder
 * and caches a new helper. The instance hands out versioned SOAP, metadata, REST data, async job
 * and analytics URLs. A non-empty SSLClientCert property brings port 8443 into these URLs.
 */
package ZenriRel;

import java.util.ArrayList;

public class ServerUrlHelper {
  private final String serverUrlPattern;
  private final String instanceUrl;
  private final String apiUrl;
  private final String serverUrl;
  private final String soapUrlPattern;
  private final String identityUrl;
  private final UrlBuilder instanceUrlBuilder;
  private final boolean toolingApi;
  private final boolean sandbox;

  private ServerUrlHelper( String serverUrlstr, String sServerUrl, String sApiVer, boolean isToolingApi, boolean isSandbox, boolean hasClientCert ) throws ApiException3
  {
    // serverUrlPattern holds the API version, not a URL; getDataServicesUrl and getAsyncJobsUrl
    // put it into their paths.
    this.serverUrlPattern = sApiVer;
    this.sandbox = isSandbox;
    this.toolingApi = isToolingApi;
    this.instanceUrl = serverUrlstr;
    // Keeps the pattern as given, which after create holds the {version} placeholder; getServerUrl
    // returns this, not the versioned URL.
    this.soapUrlPattern = sServerUrl;
    this.serverUrl = normalizeUrl(sServerUrl, sApiVer, isToolingApi);
    // apiUrl is the same URL with its /c/ or /T/ segment changed to /m/.
    this.apiUrl = toMetadataUrl(this.serverUrl, isToolingApi);

    String normalizedInstanceUrl = extractInstanceUrl(this.serverUrl, hasClientCert);
    this.instanceUrlBuilder = new UrlBuilder(normalizedInstanceUrl);
    // The identity URL is normalized as for the non-tooling API, so its SOAP segment ends up as
    // /c/.
    this.identityUrl = normalizeUrl(sServerUrl, sApiVer, false);
  }

  public static ServerUrlHelper resolve( BindOptions dsProps, String oauthAccessToken, String sApiVer ) throws ApiException3
  {
    // An empty token argument falls back to the stored token properties, and the call fails when
    // none is set.
    String token = getAccessToken(dsProps, oauthAccessToken);
    // sApiVer is used as the URL of the identity request; with a client certificate it first gets
    // the configured API version filled in and port 8443.
    String serverUrl = fetchServerUrlFromIdentity( dsProps, token
        , usesClientCert(dsProps) ? applyApiVersion(sApiVer, dsProps) : sApiVer );
    return create(dsProps, token, serverUrl);
  }

  public static ServerUrlHelper create( BindOptions dsProps, String sToken, String serverUrl ) throws ApiException3
  {
    // A helper cached for this scope is returned at once, so later calls ignore the token and
    // serverUrl they are given.
    ServerUrlHelper resolver = getCachedResolver(dsProps);
    if ( resolver != null ) {
      return resolver;
    }
    final String apiVersion = getApiVersion(dsProps);

    // The serverUrl argument wins over the OAuth server URL properties.
    final String serverUrlCandidate = Strings.coalesce(serverUrl, getOAuthServerUrl(dsProps));
    boolean isServerUrlMissing = Strings.isEmpty(serverUrlCandidate);
    boolean isTokenMissing = Strings.isEmpty(sToken);
    // Only the case with neither URL nor token fails here; a token alone can still reach the
    // identity lookup below.
    if ( isServerUrlMissing && isTokenMissing ) {
      throw MessageCatalog2.dataSourceException(
          "Cannot resolve Salesforce URLs: both session token and server URL pattern are missing.");
    }
    boolean isSandbox = SalesforceSessionLogin.isSessionActive(dsProps);
    boolean isToolingApi = dsProps.getBoolean("UseToolingApi", false);

    final String loginUrl = buildSoapUrl(dsProps, apiVersion, isToolingApi, isSandbox);

    String resolvedUrl = ensureSoapPath(serverUrlCandidate, apiVersion);
    // With no URL from arguments or properties and OAuth in use, the server URL comes from the
    // userinfo endpoint on the login host.
    if ( Strings.isEmpty(resolvedUrl) && SalesforceOperation.usesOAuth(dsProps) ) {
      resolvedUrl = fetchServerUrlFromIdentity( dsProps, sToken, buildUserInfoUrl( dsProps, loginUrl, isSandbox) );
    }
    requireServerUrl(resolvedUrl);

    // With a client certificate, the version is filled in and the port forced to 8443 before the
    // version becomes a placeholder again.
    if ( usesClientCert(dsProps) ) {
      resolvedUrl = buildServerUrl(resolvedUrl, apiVersion);
    }
    // Turning the version into a placeholder lets the constructor fill in apiVersion, so a URL
    // reported for another version still uses the configured one.
    resolvedUrl = normalizeSoapVersion(resolvedUrl);

    ServerUrlHelper resolvedInfo = new ServerUrlHelper(loginUrl, resolvedUrl, apiVersion, isToolingApi, isSandbox
        , usesClientCert(dsProps) );
    // The cache is written only after construction succeeds, so a failed resolution is tried again
    // on the next call.
    ConfigParser.putCached(dsProps.getScope(), "SalesforceUrlResolver", resolvedInfo);
    return resolvedInfo;
  }

  public UrlBuilder getServerUrlBuilder() throws ApiException3
  {
    return new UrlBuilder(this.serverUrl);
  }

  public String getServerUrl()
  {
    return this.soapUrlPattern;
  }

  public String getIdentityUrl()
  {
    return this.identityUrl;
  }

  public UrlBuilder getApiUrlBuilder() throws ApiException3
  {
    return new UrlBuilder(this.apiUrl);
  }

  public UrlBuilder getDataServicesUrl()
  {
    // Each call starts from a copy of the stored instance builder and adds its segments to that
    // copy; with version 67.0 the path is /services/data/v67.0.
    return this.instanceUrlBuilder.copy().addPathSegments(new String[]{"services", "data", "v" + this.serverUrlPattern});
  }

  public UrlBuilder getAsyncJobsUrl()
  {
    // Here the version has no v prefix, as in /services/async/67.0/job.
    return this.instanceUrlBuilder.copy().addPathSegments(new String[]{"services", "async", this.serverUrlPattern, "job"});
  }

  public UrlBuilder getAnalyticsReportsUrl( String sReportServerUrl )
  {
    return getDataServicesUrl().addPathSegments(new String[]{"analytics", "reports", sReportServerUrl});
  }

  public UrlBuilder getInstanceUrlBuilder()
  {
    return this.instanceUrlBuilder.copy();
  }

  public boolean isSandbox()
  {
    return this.sandbox;
  }

  public static String getApiVersion( BindOptions dsProps )
  {
    // Without an ApiVersion property the default is 67.0, as formatted by Strings.formatNumber.
    return Strings.coalesce( dsProps.getProperty("ApiVersion"), Strings.formatNumber(67.0) );
  }

  public static String buildLoginUrl( BindOptions dsProps, String apiVersion ) throws ApiException3
  {
    boolean isSandbox = SalesforceSessionLogin.isSessionActive(dsProps);
    boolean isToolingApi = dsProps.getBoolean("UseToolingApi", false);

    return buildSoapUrl(dsProps, apiVersion, isToolingApi, isSandbox);
  }

  public static String buildSoapUrl( BindOptions dsProps, String apiVersion, boolean isToolingApi, boolean isSandbox ) throws ApiException3
  {
    String configuredUrl = dsProps.getProperty("LoginURL");
    String loginUrl;

    if ( !Strings.isEmpty(configuredUrl) ) {
      if ( !Strings.startsWith(configuredUrl, "https://", false) ) {
        configuredUrl = "https://" + configuredUrl;
      }

      try {
        UrlBuilder httpUrl = new UrlBuilder(configuredUrl);
        String path = Strings.coalesce(httpUrl.getPath(), "/");
        loginUrl = Strings.isEqual(path, "/")
            ? (new UrlBuilder(configuredUrl)).addPathSegments(new String[]{"services", "Soap", "c", apiVersion}).build(false)
            : configuredUrl;
      } catch ( Exception e ) {
        throw RteExceptions.wrapDataSourceWithCode(e, "LoginURL cannot be parsed as a URL: " + configuredUrl);
      }
    } else {
      // Without LoginURL the host is test.salesforce.com when isSandbox is true and
      // login.salesforce.com otherwise.
      String host = isSandbox ? "test.salesforce.com" : "login.salesforce.com";
      loginUrl = (new UrlBuilder()).setScheme("https").setHost(host).addPathSegments(new String[]{"services", "Soap", "c", apiVersion}).build(false);
    }

    // The SOAP segment is switched after building, so a tooling connection ends up with /Soap/T/
    // even when LoginURL gave /c/.
    loginUrl = swapSoapPath(loginUrl, isToolingApi);

    if ( usesClientCert(dsProps) ) {
      loginUrl = buildServerUrl(loginUrl, apiVersion);
    }
    return loginUrl;
  }

  public static String buildUserInfoUrl( BindOptions dsProps, String loginUrl, boolean isSandbox ) throws ApiException3
  {
    return buildLoginServiceUrl(dsProps, loginUrl, isSandbox, "oauth2/userinfo");
  }

  public static String buildTokenUrl( BindOptions dsProps, String loginUrl, boolean isSandbox ) throws ApiException3
  {
    return buildLoginServiceUrl(dsProps, loginUrl, isSandbox, "oauth2/token");
  }

  public static String applyVersion( String url, String sApiVer )
  {
    // Only the {version} token is replaced; a URL without it comes back unchanged.
    if ( Strings.contains(url, "{version}", true) ) {
      url = Strings.replaceToken(url, "{version}", sApiVer);
    }
    return url;
  }

  public static String normalizeUrl( String url, String sApiVer, boolean isToolingApi )
  {
    url = applyVersion(url, sApiVer);
    url = swapSoapPath(url, isToolingApi);
    if ( Strings.endsWith(url, "/", false) ) {
      url = url.substring(0, url.length() - 1);
    }
    return url;
  }

  public static String toMetadataUrl( String url, boolean isToolingApi )
  {
    if ( isToolingApi ) {
      url = Strings.replace(url, "/T/", "/m/");
    } else {
      url = Strings.replace(url, "/c/", "/m/");
    }
    return url;
  }

  public static String extractInstanceUrl( BindOptions dsProps, String serverUrl ) throws ApiException3
  {
    return extractInstanceUrl(serverUrl, usesClientCert(dsProps));
  }

  public static String extractInstanceUrl( String serverUrl, boolean hasClientCert ) throws ApiException3
  {
    if ( Strings.isEmpty(serverUrl) ) {
      throw MessageCatalog2.dataSourceException(
          "Cannot extract instance URL: server URL is null or empty.");
    } else {
      try {
        UrlBuilder serverUrlBuilder = new UrlBuilder(serverUrl);
        UrlBuilder instanceBuilder = new UrlBuilder();
        instanceBuilder.setScheme("https");
        instanceBuilder.setHost(serverUrlBuilder.getHost());
        int port = serverUrlBuilder.getPort();
        // An explicit port is kept; otherwise 8443 is set only with a client certificate, and with
        // no port the https default applies.
        if ( port > 0 ) {
          instanceBuilder.setPort(port);
        } else if ( hasClientCert ) {
          instanceBuilder.setPort(8443);
        }
        return instanceBuilder.build(false);
      } catch ( Exception e ) {
        throw RteExceptions.dataSourceException(e);
      }
    }
  }

  public static String getOAuthServerUrl( BindOptions dsProps )
  {
    // The lookup order is OAuthServerUrl, then _persist_oauthserverurl, then _serverurl when the
    // first two give an empty value.
    String serverUrl = Strings.coalesce( dsProps.getProperty("OAuthServerUrl"), dsProps.getProperty("_persist_oauthserverurl") );
    if ( Strings.isEmpty(serverUrl) ) {
      serverUrl = dsProps.getProperty("_serverurl");
    }
    return serverUrl;
  }

  public static String ensureSoapPath( String serverUrl, String apiVersion ) throws ApiException3
  {
    if ( Strings.isEmpty( serverUrl ) ) {
      return serverUrl;
    }

    if (!Strings.contains( serverUrl, "/services/soap", true ) ) {
      serverUrl = new UrlBuilder( serverUrl ).addPathSegments( new String[]{"services", "Soap", "c", apiVersion}).build(false);
    }
    return serverUrl;
  }

  private static String swapSoapPath( String url, boolean isToolingApi )
  {
    // Tooling turns /c/ into /T/ and the regular API turns /T/ back into /c/, so either input ends
    // in the form the flag asks for.
    if ( isToolingApi ) {
      url = Strings.replace(url, "/c/", "/T/");
    } else {
      url = Strings.replace(url, "/T/", "/c/");
    }
    return url;
  }


  private static String getAccessToken( BindOptions dsProps, String sToken ) throws ApiException3
  {
    if ( Strings.isEmpty(sToken) ) {
      sToken = Strings.coalesce( dsProps.getProperty("oauthaccesstoken"), dsProps.getProperty("_persist_oauthaccesstoken") );
    }
    if ( Strings.isEmpty(sToken) ) {
      throw MessageCatalog2.dataSourceException("Login failed: OAuthAccessToken is required." );
    }
    return sToken;
  }

  public static ServerUrlHelper getCachedResolver( BindOptions dsProps ) throws ApiException3
  {
    Object cached = ConfigParser.getCached(dsProps.getScope(), "SalesforceUrlResolver");
    return cached instanceof ServerUrlHelper ? (ServerUrlHelper) cached : null;
  }

  private static void requireServerUrl( String serverUrlPattern ) throws ApiException3
  {
    if ( Strings.isEmpty(serverUrlPattern) ) {
      throw MessageCatalog2.dataSourceException( "Server URL pattern is missing and could not be resolved from connection properties." );
    }
  }

  // Replaces the concrete API version in the SOAP path with a {version} placeholder
  private static String normalizeSoapVersion( String serverUrlPattern ) throws ApiException3
  {
    requireServerUrl(serverUrlPattern);
    return serverUrlPattern.replaceAll("(/Soap/[cT]/)\\d+\\.\\d+/?", "$1{version}/");
  }

  private static String fetchServerUrlFromIdentity( BindOptions dsProps, String sToken, String serverUrl )
      throws ApiException3
  {
    if ( Strings.isEmpty(sToken) ) {
      throw MessageCatalog2.dataSourceException("Could not resolve the server URL.");
    }

    ApiRequest xboConn = (new ConnectionFactory()).createRequest();
    xboConn.setAttribute("connection", dsProps);
    ConfigMap sblock = xboConn.getConfig();
    ConfigParser.applyConnection(sblock, dsProps);
    RequestInfo request = SoapRequestFactory.newBaseRequest(xboConn, sblock);
    request.setUrl(serverUrl);
    request.setAuthorization("OAuth " + sToken);
    JsonResultHandler r = new JsonResultHandler(xboConn);
    BaseEdiHandler ic = RequestRunner.prepare(request, r);

    try {
      // Only the urls object of the JSON reply is selected as rows, and the handler is closed even
      // when send throws.
      r.selectNode(null, "/json/urls", true);
      ic.send();
    } finally {
      ic.close();
    }

    ArrayList result = r.getRows();
    if ( result == null || result.size() < 1 ) {
      throw MessageCatalog2.dataSourceException("Could not retrieve server URL from identity API.");
    }

    // The enterprise entry of the first row becomes the server URL; an empty entry fails.
    serverUrl = ((ConfigMap)result.get(0)).getValue("enterprise");
    if ( Strings.isEmpty(serverUrl) ) {
      throw MessageCatalog2.dataSourceException("Identity API response did not contain the 'enterprise' URL.");
    }
    return serverUrl;
  }

  public static boolean usesClientCert( BindOptions dsProps )
  {
    return !Strings.isEmpty( dsProps.getProperty("SSLClientCert") );
  }

  private static String applyApiVersion( String serverUrlPattern, BindOptions dsProps ) throws ApiException3
  {
    return buildServerUrl(serverUrlPattern, getApiVersion(dsProps));
  }

  private static String buildServerUrl( String serverUrlPattern, String sApiVer ) throws ApiException3
  {
    String endpointUrl = applyVersion( serverUrlPattern, sApiVer );
    UrlBuilder url = new UrlBuilder(endpointUrl);
    // The port is forced to 8443 even when the pattern names another port.
    url.setPort(8443);
    return url.build(false);
  }

  private static String buildLoginServiceUrl( BindOptions dsProps, String loginUrl, boolean isSandbox, String servicePath )
      throws ApiException3
  {
    int port = -1;
    String host;
    if ( !Strings.isEmpty(loginUrl) ) {
      try {
        UrlBuilder loginUrlParser = new UrlBuilder(loginUrl);
        host = loginUrlParser.getHost();
        port = loginUrlParser.getPort();
      } catch ( Exception e ) {
        throw RteExceptions.wrapDataSourceWithCode(e, "LoginURL cannot be parsed as a URL: " + loginUrl);
      }
    } else {
      host = isSandbox ? "test.salesforce.com" : "login.salesforce.com";
    }
    UrlBuilder loginServiceUrl = (new UrlBuilder()).setScheme("https").setHost(host).setPath("/services/" + servicePath);
    if ( port > 0 ) {
      loginServiceUrl.setPort(port);
    } else if ( usesClientCert(dsProps) ) {
      loginServiceUrl.setPort(8443);
    }
    return loginServiceUrl.build(false);
  }

}
