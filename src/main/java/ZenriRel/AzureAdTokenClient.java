package ZenriRel;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

// Signs the user in to Azure AD (resource owner password grant) and keeps the id, refresh token and lifetime it returns.
class AzureAdTokenClient {
  private String refreshToken;
  private String expiresIn;

  String getIdToken(ApiRequest request) throws ApiException3 {
    BindOptions options = (BindOptions) request.getObject("connection");
    SsoUrlResolver resolver = new SsoUrlResolver(options);
    String tenant = StringUtils.firstNonEmpty(resolver.resolve("AzureTenant"), resolver.resolve("Tenant"), "common");
    String clientId = StringUtils.firstNonEmpty(resolver.resolve("ClientId"), options.getOption("OAuthClientId"));
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("grant_type", "password");
    form.put("resource", resolver.resolve("Resource"));
    form.put("scope", "openid");
    form.put("client_id", clientId);
    form.put("username", StringUtils.firstNonEmpty(options.getOption("User"), resolver.resolve("User")));
    form.put("password", StringUtils.firstNonEmpty(options.getOption("Password"), resolver.resolve("Password")));
    JsonReader reply = postForm(StringUtils.firstNonEmpty(options.getOption("SSOLoginURL"), "https://login.microsoftonline.com/" + tenant + "/oauth2/token"), form);
    String idToken = reply.getString("id_token");
    if (StringUtils.isNullOrEmpty(idToken))
      throw MessageCatalog2.loginError("Azure AD did not return an id_token: " + errorOf(reply));
    refreshToken = reply.getString("refresh_token");
    expiresIn = reply.getString("expires_in");
    return idToken;
  }

  String getRefreshToken() {
    return refreshToken;
  }

  String getExpiresIn() {
    return expiresIn;
  }

  static JsonReader postForm(String url, Map<String, String> form) throws ApiException3 {
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> e : form.entrySet()) {
      if (e.getValue() == null)
        continue;
      if (body.length() > 0)
        body.append('&');
      body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
          .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
    }
    HttpResponse<String> response;
    try {
      HttpRequest post = HttpRequest.newBuilder(URI.create(url))
          .timeout(Duration.ofSeconds(60))
          .header("Content-Type", "application/x-www-form-urlencoded")
          .header("Accept", "application/json")
          .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
          .build();
      response = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw MessageCatalog2.connectionError("Request to " + url + " was interrupted.");
    } catch (Exception e) {
      throw MessageCatalog2.connectionError("Request to " + url + " failed: " + e.getMessage());
    }
    JsonReader reply = new JsonReader(response.body());
    if (response.statusCode() >= 400)
      throw MessageCatalog2.loginError("HTTP " + response.statusCode() + " from " + url + ": " + errorOf(reply));
    return reply;
  }

  static String errorOf(JsonReader reply) {
    String description = reply.getString("error_description");
    return StringUtils.isNullOrEmpty(description) ? String.valueOf(reply.getString("error")) : description;
  }
}
