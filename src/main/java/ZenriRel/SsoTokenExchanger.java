package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

// Exchanges an identity provider's id token for a Salesforce session at the SSO exchange URL.
class SsoTokenExchanger {
  private final String exchangeUrl;
  String sessionId;
  String serverUrl;

  SsoTokenExchanger(String exchangeUrl) {
    this.exchangeUrl = exchangeUrl;
  }

  void exchange(ApiRequest request, String idToken) throws ApiException3 {
    BindOptions options = (BindOptions) request.getObject("connection");
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
    form.put("subject_token", idToken);
    form.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
    form.put("client_id", options.getOption("OAuthClientId"));
    form.put("client_secret", options.getOption("OAuthClientSecret"));
    JsonReader reply = AzureAdTokenClient.postForm(exchangeUrl, form);
    sessionId = reply.getString("access_token");
    serverUrl = reply.getString("instance_url");
    if (StringUtils.isNullOrEmpty(sessionId))
      throw MessageCatalog2.loginError("The SSO exchange did not return a session: " + AzureAdTokenClient.errorOf(reply));
  }
}
