/*
 * Runs the AzureAD login action: it reads the connection options, resolves the SSO exchange URL
 * and the resource, and gets an ID token from the Azure AD token client. It then trades that token
 * for a session through the SSO exchanger and builds the instance URL from the result. The session
 * is stored on the connection and emitted as one record that also holds the refresh token and
 * expiry from the same client.
 */
package ZenriRel;

/** Action plugin for the AzureAD authentication scheme. */
public class AzureAdAuthPlugin implements ActionHandler {

  @Override
  public void execute(ApiRequest request) throws ApiException3 {
    BindOptions context = (BindOptions) request.getObject("connection");
    SsoUrlResolver resolver = new SsoUrlResolver(context);
    String ssoExchangeUrl = SalesforceSessionLogin.getSsoExchangeUrl(context, resolver);
    // Both the exchange URL and the resource must be present; either one missing throws before the
    // token client is created.
    if (Strings.isNullOrEmpty(ssoExchangeUrl)) {
      throw MessageCatalog2.dataSourceNotice(
          "The {0} is required for AuthScheme = {1}.", "SSOExchangeUrl", "AzureAD");
    }
    if (Strings.isNullOrEmpty(resolver.resolve("resource"))) {
      throw MessageCatalog2.dataSourceNotice(
          "The {0} is required for AuthScheme = {1}.", "Resource", "AzureAD");
    }

    AzureAdTokenClient scheme = new AzureAdTokenClient();
    String idToken = scheme.getIdToken(request);
    SsoTokenExchanger getter = new SsoTokenExchanger(ssoExchangeUrl);
    getter.exchange(request, idToken);
    // These fields are only filled by exchange(), so the exchange call must come first.
    final String sessionId = getter.sessionId;
    final String oauthServerUrl = getter.serverUrl;
    final String instanceUrl =
        ServerUrlHelper.create(context, sessionId, oauthServerUrl)
            .getServerUrlBuilder()
            .build(false);

    // A failure to store the session on the connection is swallowed, so the record below is still
    // emitted.
    try {
      context.setProperty("_sessionid", sessionId);
      context.setProperty("_serverurl", instanceUrl);
    } catch (Exception e) {
      // Ignore
    }
    request.getRecord().set("oauthaccesstoken", sessionId);
    request.getRecord().set("oauthrefreshtoken", scheme.getRefreshToken());
    request.getRecord().set("expiresin", scheme.getExpiresIn());
    request.getRecord().set("OAuthServerUrl", instanceUrl);
    request.emitRecord();
  }

  @Override
  public String getOperationName() {
    return null;
  }
}
