/*
 * Prepares a Salesforce login by filling the entity map with SSO settings, the server URL and the
 * session ID before the OAuth parameters are applied. login runs its steps in a fixed order: login
 * request values, SSO properties, the AuthSchemeHandler request, then credentials derived from the
 * connection options. The other helpers resolve the session key, the SSO exchange URL and the
 * instance URL. Each helper prefers an explicit option or a cached resolver before deriving a
 * value.
 */
package ZenriRel;

public class SalesforceSessionLogin {
    public static void login(ApiRequest request, ConfigMap entity) throws ApiException3 {
        BindOptions options = (BindOptions) request.getObject("connection");

        SalesforceConnectionHelper.applyLoginRequest(request, entity);
        loadSsoProperties(options, entity);

        request.execute(new AuthSchemeHandler(), entity);

        String sessionKey = getSessionKey(options);
        addServerCredentials(options, request, entity, sessionKey);

        SalesforceConnectionHelper.applyOAuthParams(request, entity);
    }

    static void loadSsoProperties(BindOptions options, ConfigMap entity) throws ApiException3 {
        String ssoProperties = options.getOption("SSOProperties");
        if (!StringUtils.isNullOrEmpty(ssoProperties)) {
            try {
                // Parsed name-value pairs are copied into the entity as given.
                for (NameValuePair nv : FieldLabelResolver.parseProperties(ssoProperties))
                    entity.put(nv.getName(), nv.getValue());
            } catch (Exception e) {
                // malformed SSO properties are ignored
            }
        }

        SalesforceConnectionHelper.copyParamByName(options, entity, "SSOLoginUrl");

        // The exchange URL comes from SSOExchangeUrl, else from SSOTokenURL, each read from the
        // option or the resolver; nothing is stored when both are empty.
        String ssoTokenUrl = getSsoExchangeUrl(options, new SsoUrlResolver(options));
        if (!StringUtils.isNullOrEmpty(ssoTokenUrl))
            entity.put("SSOExchangeUrl", ssoTokenUrl);
    }

    private static void addServerCredentials(
            BindOptions options, ApiRequest request, ConfigMap entity, String sessionKey) throws ApiException3 {
        // The three authorization operations return here, before any server URL, session ID or
        // token check.
        if(isAuthOperation(request))
            return;

        // A cached resolver wins; otherwise a server URL is built only when an OAuth server URL or
        // a session key is present.
        ServerUrlHelper instanceUrl = ServerUrlHelper.getCachedResolver(options);
        if(instanceUrl != null)
                entity.put("serverurl", instanceUrl.getServerUrl());
        else {
            String serverUrl = ServerUrlHelper.getOAuthServerUrl(options);
            if(!StringUtils.isNullOrEmpty(serverUrl) || !StringUtils.isNullOrEmpty(sessionKey))
                entity.put("serverurl", ServerUrlHelper.create(options, sessionKey, serverUrl).getServerUrl());
        }

        if (!StringUtils.isNullOrEmpty(sessionKey))
            entity.put("sessionid", sessionKey);
        else {
            // Without a session key under OAuth, InitiateOAuth OFF (any case) always fails: a
            // missing access token gives a login error, otherwise a config error about the server
            // URL. Refresh fails only when both the refresh and the access tokens are missing.
            // Other values pass.
            if (AbstractTask.usesOAuth(options)) {
                if (StringUtils.equalsIgnoreCase(options.getOption("initiateoauth"), "OFF")) {
                    if (areAllEmpty(options, "oauthaccesstoken", "_persist_oauthaccesstoken"))
                        throw MessageCatalog2.loginError("Login failed: OAuthAccessToken is required.");
                    else
                        throw MessageCatalog2.oauthConfigError("Login failed: OAuthServerUrl is required.");
                } else if (StringUtils.equalsIgnoreCase(options.getOption("initiateoauth"), "Refresh")) {
                    boolean missingOAuthRefreshToken = areAllEmpty(options, "oauthrefreshtoken",
                            "_persist_oauthrefreshtoken");
                    boolean missingOAuthAccessToken = areAllEmpty(options, "oauthaccesstoken" , "_persist_oauthaccesstoken");
                    if (missingOAuthRefreshToken && missingOAuthAccessToken)
                        throw MessageCatalog2.oauthConfigError("Login failed: OAuthRefreshToken is required.");
                }
            }
        }
    }

    private static boolean isAuthOperation(ApiRequest request) throws ApiException3 {
        return StringUtils.containsValue(new String[] {
                "salesforceGetUserAuthorizationURL",
                "salesforceAuth",
                "salesforceRefreshSession"
        }, request.getString("operationname"), true);
    }

    public static boolean isSessionActive(BindOptions options) {
        return SalesforceConnectionHelper.isSandboxLogin(options);
    }

    /**
     * True when every named option is null or empty, which is why persisted variants are passed
     * alongside; with no names it returns true.
     */
    private static boolean areAllEmpty(BindOptions options, String... columns) {
        for(String column : columns)
            if(!StringUtils.isNullOrEmpty(options.getOption(column)))
                return false;

        return true;
    }

    public static String getSessionKey(BindOptions options) {
        // The OAuth access token takes precedence over _sessionid.
        String sessionKey = StringUtils.firstNonEmpty(
                options.getOption("oauthaccesstoken"),
                options.getOption("_sessionid"));

        return sessionKey;
    }

    public static String getSsoExchangeUrl(BindOptions options, SsoUrlResolver urlResolver) {
        String ssoTokenUrl = resolveUrl(options, urlResolver, "SSOExchangeUrl");
        if(StringUtils.isNullOrEmpty(ssoTokenUrl))
            ssoTokenUrl = resolveUrl(options, urlResolver, "SSOTokenURL");

        return ssoTokenUrl;
    }

    public static String resolveUrl(BindOptions options, SsoUrlResolver urlResolver, String key) {
        String url = options.getOption(key);
        // The option value wins; the resolver is consulted only when it is null or empty.
        return StringUtils.isNullOrEmpty(url) ? urlResolver.resolve(key) : url;
    }

    public static ServerUrlHelper getInstanceUrl(ApiRequest request) throws ApiException3 {
        BindOptions options = (BindOptions) request.getObject("connection");
        ServerUrlHelper instanceUrl = ServerUrlHelper.getCachedResolver(options);
        if(instanceUrl != null)
            return instanceUrl;

        String serverUrl = ServerUrlHelper.getOAuthServerUrl(options);
        String sessionId = AbstractTask.getSessionId(request);
        // Throws only when both the OAuth server URL and the session ID are missing; either one
        // alone is enough to build the resolver.
        if(StringUtils.isNullOrEmpty(serverUrl) && StringUtils.isNullOrEmpty(sessionId))
            throw MessageCatalog2.connectionError("Unable to resolve Salesforce instance URL. Server URL and Session ID are missing from the connection context.");

        return ServerUrlHelper.create(options, sessionId, serverUrl);
    }
}
