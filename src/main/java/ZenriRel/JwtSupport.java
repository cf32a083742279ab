package ZenriRel;

// OAuth JWT bearer settings handed from the connection to the OAuth request parameters.
final class JwtSupport {
  static final String DEFAULT_CALLBACK_URL = "http://localhost:33333";

  private static final String[][] JWT_PARAMS = {
      {"OAuthJWTCert", "OAuthJWTCert"},
      {"OAuthJWTCertType", "OAuthJWTCertType"},
      {"OAuthJWTCertPassword", "OAuthJWTCertPassword"},
      {"OAuthJWTCertSubject", "OAuthJWTCertSubject"},
      {"OAuthJWTIssuer", "OAuthJWTIssuer"},
      {"OAuthJWTSubject", "OAuthJWTSubject"},
      {"OAuthJWTEncryption", "OAuthJWTEncryption"},
      {"OAuthJWTValidityTime", "OAuthJWTValidityTime"},
  };

  private JwtSupport() {
  }

  static void configureJwt(BindOptions connection, ConfigMap oauthParams) throws ApiException3 {
    for (String[] p : JWT_PARAMS) {
      copyIfUnset(connection, oauthParams, p[0], p[1]);
    }
    copyIfUnset(connection, oauthParams, "OAuthClientId", "OAuthJWTIssuer");
    copyIfUnset(connection, oauthParams, "User", "OAuthJWTSubject");
    oauthParams.put("OAuthJWTAudience", Strings.isEmpty(connection.get("OAuthJWTAudience"))
        ? (Strings.toBoolean(connection.get("UseSandbox"), false) ? "https://test.salesforce.com" : "https://login.salesforce.com")
        : connection.get("OAuthJWTAudience"));
    oauthParams.put("GrantType", "JWT_BEARER");
  }

  private static void copyIfUnset(BindOptions connection, ConfigMap oauthParams, String from, String to) {
    String value = connection.get(from);
    if (Strings.isEmpty(oauthParams.get(to)) && !Strings.isEmpty(value))
      oauthParams.put(to, value);
  }
}
