/*
 * Copies Salesforce connection settings into request argument maps for the login and OAuth flows.
 * applyLoginRequest and applyOAuthParams each read the request's "connection" object as
 * BindOptions and move selected values into a ConfigMap through the copyParam helpers. Those
 * helpers skip empty source values, and the IfUnset variant also keeps any value the map already
 * holds. The login path also registers error-parsing paths and retryable codes. isSandboxLogin
 * decides sandbox use from flags or the login URL.
 */
package ZenriRel;

/**
 * Shared helpers for Salesforce connection/auth flows.
 */
public class SalesforceConnectionHelper
{
  /**
   * Fault message paths covering a SOAP envelope, a JSON array and an error-object response shape.
   */
  private static final String[] faultMessagePaths = new String[] {
    "/Envelope/Body/Fault/faultstring",
    "/json/[1]/message",
    "/error/exceptionMessage"
  };
  private static final String[] faultCodePaths = new String[] {
    "/Envelope/Body/Fault/faultcode",
    "/json/[1]/errorCode",
    "/error/exceptionCode"
  };
  private static final String[] faultCodeFallbackPaths = new String[] {
    "/Envelope/Body/Fault/faultcode",
    "/Envelope/Body/Fault/faultcode",
    "/Envelope/Body/Fault/faultcode"
  };
  /**
   * Error codes passed to the error configuration as retryable.
   */
  private static final String[] retryableErrorCodes = new String[] {
    "QUERY_TIMEOUT",
    "REQUEST_RUNNING_TOO_LONG",
    "SERVER_UNAVAILABLE"
  };

  public static boolean isSandboxLogin(BindOptions con)
  {
    // UseSalesforceSandbox serves only as the default for UseSandbox.
    boolean useSandbox = con.getBoolean("UseSandbox", con.getBoolean("UseSalesforceSandbox", false));
    // With both flags false, the login URL decides; for example, a URL containing
    // test.salesforce.com yields true.
    if (!useSandbox) {
      String loginUrl = con.get("LoginURL");
      useSandbox = Strings.containsAny(loginUrl, new String[] {
          "test.salesforce.com",
          ".sandbox.my.salesforce.com"
      });
    }
    return useSandbox;
  }

  public static void applyLoginRequest(ApiRequest req, ConfigMap args)
      throws ApiException3
  {
    BindOptions con = (BindOptions) req.getObject("connection");
    args.put("iterator@key", req.getArgument("iterator@key"));

    // A scheme the caller already put in args wins over the connection's.
    copyParamIfUnset(con, args, "authscheme", "authscheme");
    copyParamByName(con, args, "user");
    copyParamByName(con, args, "password");

    FieldLabelResolver.applyConnection(args, con);

    // Hands the three path arrays and the retryable codes to the error configuration, leaving the
    // trailing arguments null.
    Strings.configureErrorPaths(args, faultMessagePaths, faultCodePaths, faultCodeFallbackPaths,
        retryableErrorCodes,
        "EQUALS",
        null, null, null);
  }

  public static void applyOAuthParams(ApiRequest request, ConfigMap oauthParams)
      throws ApiException3
  {
    BindOptions connection = (BindOptions)request.getObject("connection");
    copyParam(connection, oauthParams, "oauthrefreshtoken", "refresh_token");
    copyParamByName(connection, oauthParams, "_persist_oauthexpiresin");

    // A grant type is derived only when the caller set none and the connection names one.
    if (Strings.isEmpty(oauthParams.get("GrantType")) &&
        !Strings.isEmpty(connection.get("oauthgranttype"))) {
      OAuthUrls.applyGrantType(connection, request, oauthParams);
    }

    copyParam(connection, oauthParams, "oauthclientid", "oauth_client_id");
    copyParam(connection, oauthParams, "oauthclientsecret", "oauth_client_secret");
    copyParamIfUnset(connection, oauthParams, "pkceverifier", "pkceverifier");
    copyParamIfUnset(connection, oauthParams, "oauthverifier", "verifier");

    // Falls back from the caller's CallbackURL to the connection's, then to the JWT default.
    oauthParams.put("callback_url", Strings.ifEmpty(oauthParams.get("CallbackURL"),
        Strings.ifEmpty(connection.get("CallbackURL"), JwtSupport.DEFAULT_CALLBACK_URL)));

    copyParamByName(connection, oauthParams, "_userconnection");
    copyParam(connection, oauthParams, "BulkPageSize", "BulkPageSize");
    copyParamByName(connection, oauthParams, "MaxThreads");
    copyParamIfUnset(connection, oauthParams, "OAuthAuthorizationUrl", "OAuthAuthorizationUrl");
    copyParamIfUnset(connection, oauthParams, "OAuthAccessTokenUrl", "OAuthAccessTokenUrl");
    
    // JWT settings apply only for the OAuthJWT scheme, compared case-insensitively.
    if (Strings.equalsIgnoreCase(oauthParams.get("AuthScheme"), "OAuthJWT")) {
      JwtSupport.configureJwt(connection, oauthParams);


      // With a test file configured, a missing expiration or issued-at becomes "0".
      if(! Strings.isEmpty(connection.get("HttpTestFile"))){
          oauthParams.put("OAuthJWTExpiration", Strings.ifEmpty(connection.get("OAuthJWTExpiration"),"0"));
          oauthParams.put("OAuthJWTIssuedAt", Strings.ifEmpty(connection.get("OAuthJWTIssuedAt"),"0"));
      }
    }
    oauthParams.put("IncludeMetadataDescription", Strings.ifEmpty(connection.get("IncludeMetadataDescription"), "NONE"));
  }

  public static void copyParamIfUnset(BindOptions con, ConfigMap args,
      String key, String value) throws ApiException3
  {
    // An empty or absent target counts as unset, so only then is the connection value copied.
    if (Strings.isEmpty(args.get(value))) {
      copyParam(con, args, key, value);
    }
  }

  public static void copyParam(BindOptions con, ConfigMap args,
      String key, String value) throws ApiException3
  {
    String v = con.get(key);
    // An empty connection value never overwrites what args already holds.
    if (!Strings.isEmpty(v))
      args.put(value, v);
  }

  public static void copyParamByName(BindOptions con, ConfigMap args,
      String key) throws ApiException3
  {
    copyParam(con, args, key, key);
  }
}
