/*
 * OAuth session handler that, after the base token processing, works out the instance server URL
 * and the session lifetime for the connection. processToken sets the oauthConfig field from the
 * session's oauthserverurl property. completeSession later copies that config's server and API
 * URLs into the connection options, so processToken must run first. The session lifetime comes
 * from a SOAP getUserInfo call and falls back to 900 seconds when that call fails.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

public class OAuthSessionHandler extends OAuthHandlerBase implements ActionHandler {
    private ServerUrlHelper oauthConfig;

    @Override
    public void start(ApiRequest request)
            throws ApiException3 {
        beginAuthorization(request);
    }

    @Override
    public String getCallbackUrl()

    {
        return null;
    }

    @Override
    public void processToken(ApiRequest request, RequestInfo session)
            throws ApiException3 {
        super.processToken(request, session);

        String serverUrl = (String) session.getProperties().get("oauthserverurl");

        OAuthUrlMode mode = classifyServerUrl(serverUrl);

        // A non-empty value is combined with the access token to create the config directly, while
        // the id-URL route first moves the session id URL onto the login host.
        if (mode == OAuthUrlMode.SERVER_URL_PATTERN) {
            this.oauthConfig = ServerUrlHelper.create(this.settings, session.getAccessToken(), serverUrl);
        } else if (mode == OAuthUrlMode.ID_URL) {
            String id = session.getProperties().get("id").toString();

            this.oauthConfig = ServerUrlHelper.resolve(this.settings, session.getAccessToken(), buildLoginUrl(id));
        }
        // Default session lifetime in seconds, kept when the mode is IGNORE or the user-info call
        // fails.
        int sessionTimeoutSeconds = 900;
        if (mode != OAuthUrlMode.IGNORE) {
            String identityUrl = this.oauthConfig.getIdentityUrl();
            // The session's oauthserverurl is overwritten with the identity URL, which the SOAP
            // call below then targets.
            setSessionValue(session, "oauthserverurl", identityUrl);
            try {
                ConfigMap userInfo = fetchUserInfo(request, session.getHttpSettings(), session, identityUrl);

                sessionTimeoutSeconds = Strings.toInt(userInfo.get("sessionTimeoutSeconds"), sessionTimeoutSeconds);
            } catch (Exception ex) {
                this.settings.getLogger().log(3, LogCategory.AUTH, "Failed get user information for OAuth: {0}", Strings.getMessage(ex));
            }
        }
        // Stored as a string of seconds, for example "900" by default.
        setSessionValue(session, "expiresin", Strings.valueOf(sessionTimeoutSeconds));
    }

    @Override
    public void completeSession(ApiRequest request, RequestInfo session)
            throws ApiException3 {
        saveSession(request, session);
        // Without a config, the connection options are left untouched; only the session is saved
        // and the request finished.
        if (this.oauthConfig != null) {
            BindOptions props = (BindOptions) request.getAttribute("connection");
            props.setOption("_serverurl", this.oauthConfig.getServerUrlBuilder().build(false));
            props.setOption("_metadataserverurl", this.oauthConfig.getApiUrlBuilder().build(false));
            request.put("OAuthServerUrl", this.oauthConfig.getServerUrl());
        }
        request.finish();
    }

    /**
     * LoginURL is reduced by ServerUrlHelper.extractInstanceUrl. When no access_token_url is
     * configured, one is built from the connection options, the LoginURL as originally given, and
     * the UseSandbox flag, which defaults to false.
     */
    @Override
    protected ConfigMap getOAuthSettings(ApiRequest is)
            throws ApiException3 {
        BindOptions props = (BindOptions) is.getAttribute("connection");
        ConfigMap args = super.getOAuthSettings(is);
        String loginUrl = args.get("LoginURL");
        if (!Strings.isEmpty(loginUrl)) {
            args.put("LoginURL", ServerUrlHelper.extractInstanceUrl(this.settings, loginUrl));
        }
        if (Strings.isEmpty(args.get("access_token_url"))) {
            args.put("access_token_url",
                    ServerUrlHelper.buildTokenUrl(props, loginUrl, Strings.toBoolean(args.get("UseSandbox"), false)));
        }
        return args;
    }

    // "ignore" skips the lookup, an empty value derives the server from the id URL
    private OAuthUrlMode classifyServerUrl(String serverUrl) {
        if (Strings.equalsIgnoreCase(serverUrl, "ignore")) {
            return OAuthUrlMode.IGNORE;
        }
        if (Strings.isEmpty(serverUrl)) {
            return OAuthUrlMode.ID_URL;
        }
        return OAuthUrlMode.SERVER_URL_PATTERN;
    }

    // Swaps the host of the id URL for the host of the configured login URL
    private String buildLoginUrl(String id)
            throws ApiException3 {
        String loginURL = this.settings.getProperty("LoginURL");
        if (!Strings.isEmpty(loginURL)) {
            return Strings.replace(id, OAuthUrls.getHost(id), OAuthUrls.getHost(loginURL));
        }
        return id;
    }

    /**
     * Sends a SOAP getUserInfo request to identityUrl with the access token as the session id and
     * no HTTP auth scheme, reconfiguring the passed HttpRequestSettings in the process. The
     * result's sessionSecondsValid is mapped to the column sessionTimeoutSeconds, and the first
     * result row is returned; an empty result throws an OAuth exception.
     */
    public static ConfigMap fetchUserInfo(ApiRequest requestInfo, HttpRequestSettings serverInfo, RequestInfo request,
                                          String identityUrl)
            throws ApiException3 {
        String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Header><SessionHeader xmlns=\"urn:enterprise.soap.sforce.com\"><sessionId>{0}</sessionId></SessionHeader></SOAP-ENV:Header><SOAP-ENV:Body><getUserInfo xmlns=\"urn:enterprise.soap.sforce.com\"/></SOAP-ENV:Body></SOAP-ENV:Envelope>";

        serverInfo.setAuthScheme("NONE");
        serverInfo.setUrl(identityUrl);
        serverInfo.setContentType("text/xml");
        serverInfo.setHeader("SOAPAction", "urn:enterprise.soap.sforce.com/getUserInfo");
        serverInfo.setFaultXPath("/soapenv:Envelope/soapenv:Body/soapenv:Fault/faultstring");
        BaseEdiHandler handler = TransportFactory.create(serverInfo);
        XmlResultReader reader = new XmlResultReader(requestInfo);
        try {
            handler.setRequestBody(Strings.format(template, new String[] { request.getAccessToken() }));

            reader.setExpectedContentType("text/xml; charset=utf-8");

            Hashtable columns = new Hashtable();
            columns.put("/soapenv:Envelope/soapenv:Body/getUserInfoResponse/result/sessionSecondsValid",
                    "sessionTimeoutSeconds");
            reader.setMappings(columns, "/soapenv:Envelope/soapenv:Body/getUserInfoResponse/result", true);

            handler.setParser(reader);
            handler.send();
        } finally {
            handler.close();
        }
        ArrayList configs = reader.getResults();
        if (configs.size() < 1) {
            throw MessageCatalog2.oauthException("No results from user info query.");
        }
        return (ConfigMap) configs.get(0);
    }

    /**
     * Selects how processToken resolves the server URL, as chosen by classifyServerUrl.
     */
    static enum OAuthUrlMode {
        IGNORE,

        ID_URL, SERVER_URL_PATTERN;
    }
}
