/*
 * Obtains a SAML assertion for Salesforce sign-in through the Okta HTTP APIs, or from the
 * connection when no Okta host is set. The Okta path sends six requests in order: it authenticates
 * for a session token and user ID, exchanges the token for a cookie token, follows a
 * session-cookie redirect, authenticates again for a second token, looks up the Salesforce app
 * link, and finally follows a redirect whose HTML page holds the SAMLResponse field. userId, set
 * by the first step, feeds the redirect and app-link steps, so the order matters.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

class SamlAssertionFetcher
  implements AssertionProvider
{
  private final String username;
  private final String password;
  private final String oktaHost;
  private final String apiToken;
  /**
   * Set by each requestSessionToken call that gets a result and read by the later redirect and
   * app-link steps; it is shared by all calls on this instance.
   */
  private String userId;
  
  public SamlAssertionFetcher(String username, String password, String oktaHost, String apiToken)
  {
    this.username = username;
    this.password = password;
    this.oktaHost = oktaHost;
    this.apiToken = apiToken;
  }
  
  @Override
  public String getAssertion(ApiRequest paramApiRequest)
    throws ApiException3
  {
    String assertion = null;
    // With no Okta host, the connection stored on the request supplies the assertion; when MFA is
    // required, the stored OKTA_SAML_RESPONSE entry is first removed from the session store.
    if (Strings.isNullOrEmpty(this.oktaHost))
    {
      BindOptions connection = (BindOptions)paramApiRequest.getAttribute("connection");
      if (SalesforceOperation.isMfaRequired((ConnectionContext)connection)) {
        connection.getSessionStore().remove("OKTA_SAML_RESPONSE");
      }
      assertion = new ConnectionAssertionFetcher(connection).getAssertion(paramApiRequest);
    }
    RequestTracer tracer = new RequestTracer();
    try
    {
      // The Okta flow runs only when the connection branch produced no assertion.
      if (assertion == null)
      {
        String sessionToken = requestSessionToken(tracer, paramApiRequest);
        tracer.nextStep();
        String cookieToken = requestCookieToken(tracer, paramApiRequest, sessionToken);
        redirectToSalesforce(sessionToken, cookieToken, paramApiRequest.getConfig(), paramApiRequest);
        tracer.nextStep();
        // The first token goes into the inner redirect URL and this second one into the outer URL
        // of the final request.
        String nextSessionToken = requestSessionToken(tracer, paramApiRequest);
        tracer.nextStep();
        String salesforceLink = findSalesforceLink(tracer, paramApiRequest);
        tracer.nextStep();
        assertion = Strings.unescape(fetchSamlResponse(tracer, sessionToken, nextSessionToken, cookieToken, salesforceLink, paramApiRequest));
      }
      return assertion;
    }
    catch (ApiException3 ex)
    {
      String tracerLog = tracer.getLog();
      // Any ApiException3 from the steps is rethrown with the tracer log appended, or with no
      // suffix when the log is empty.
      throw RteExceptions.wrapWithMessage(ex, "Failed to get SAMLReponse Assertion." + (Strings.isNullOrEmpty(tracerLog) ? "" : tracerLog));
    }
  }
  
  // Escapes backslashes and quotes so the value stays inside its JSON string
  private static String jsonEscape(String value)
  {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped; e.g. a"b\c becomes a\"b\\c, whereas
    // escaping quotes first would double the backslash just added.
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
  
  private String requestSessionToken(RequestTracer tracer, ApiRequest paramApiRequest)
    throws ApiException3
  {
    // Username and password pass through jsonEscape so a quote or backslash in them cannot end the
    // JSON string early.
    String body = "{\"username\": \"" + jsonEscape(this.username) + "\"," + "\"password\": \"" + jsonEscape(this.password) + "\"," + "\"options\": {" + "\"multiOptionalFactorEnroll\": true," + "\"warnBeforePasswordExpired\": true}}";
    
    RequestInfo webRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), "https://" + this.oktaHost + "/api/v1/authn", "application/json; charset=UTF-8", "application/json");
    webRequest.setFollowRedirects(true);
    HttpConnection httpConnection = HttpConnections.open(webRequest);
    httpConnection.writeBody(body);
    String response = tracer.sendWithBody(httpConnection);
    
    JsonPathReader jsonReader = new JsonPathReader(paramApiRequest);
    Hashtable fieldPaths = new Hashtable();
    fieldPaths.put("/sessionToken", "sessionToken");
    fieldPaths.put("/_embedded/user/id", "userId");
    jsonReader.configure(fieldPaths, new ArrayList(), false);
    jsonReader.parse(response);
    ArrayList results = jsonReader.getResults();
    String sessionToken = "";
    // An empty response yields an empty token and leaves userId as it was.
    if ((results != null) && (results.size() > 0))
    {
      sessionToken = Strings.defaultIfNull(((ConfigMap)results.get(0)).get("sessionToken"), "");
      this.userId = Strings.defaultIfNull(((ConfigMap)results.get(0)).get("userId"), "");
    }
    return sessionToken;
  }
  
  private String requestCookieToken(RequestTracer tracer, ApiRequest paramApiRequest, String sessionToken)
    throws ApiException3
  {
    String body = "{\"sessionToken\": \"" + sessionToken + "\"}";
    
    RequestInfo webRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), "https://" + this.oktaHost + "/api/v1/sessions?additionalFields=cookieToken", "application/json; charset=UTF-8", "application/json");
    
    // The sessions and appLinks calls authenticate with the API token in the SSWS scheme.
    webRequest.setAuthorization("SSWS " + this.apiToken);
    HttpConnection httpConnection = HttpConnections.open(webRequest);
    httpConnection.writeBody(body);
    String response = tracer.sendWithBody(httpConnection);
    
    JsonPathReader jsonReader = new JsonPathReader(paramApiRequest);
    Hashtable fieldPaths = new Hashtable();
    fieldPaths.put("/cookieToken", "cookieToken");
    jsonReader.configure(fieldPaths, new ArrayList(), false);
    jsonReader.parse(response);
    ArrayList results = jsonReader.getResults();
    String cookieToken = "";
    if ((results != null) && (results.size() > 0)) {
      cookieToken = Strings.defaultIfNull(((ConfigMap)results.get(0)).get("cookieToken"), "");
    }
    return cookieToken;
  }
  
  private void redirectToSalesforce(String sessionToken, String cookieToken, ConfigMap config, ApiRequest paramApiRequest)
    throws ApiException3
  {
    // The response is not read; the request only has to run between the cookie-token step and the
    // second authentication.
    HttpConnections.open(SoapRequestFactory.newLoggedRequest(paramApiRequest, config, "https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true" + "&token=" + sessionToken + "&redirectUrl=" + "https://" + this.oktaHost + "/home/salesforce/" + this.userId + "/46" + "?onetimetoken=" + cookieToken, null, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")).execute();
  }
  
  private String findSalesforceLink(RequestTracer tracer, ApiRequest paramApiRequest)
    throws ApiException3
  {
    String url = "https://" + this.oktaHost + "/api/v1/users/" + this.userId + "/appLinks";
    
    RequestInfo webRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), url, "application/json", "application/json");
    
    webRequest.setAuthorization("SSWS " + this.apiToken);
    HttpConnection httpConnection = HttpConnections.open(webRequest);
    String response = tracer.send(httpConnection);
    
    JsonPathReader jsonReader = new JsonPathReader(paramApiRequest);
    Hashtable fieldPaths = new Hashtable();
    fieldPaths.put("/appName", "appName");
    fieldPaths.put("/linkUrl", "linkUrl");
    jsonReader.configure(fieldPaths, new ArrayList(), false);
    jsonReader.parse(response);
    ArrayList results = jsonReader.getResults();
    String linkUrl = "";
    ConfigMap appLink;
    // If several links are named salesforce, in any case, the last one wins; with none, the result
    // is an empty string.
    for (Iterator iterator = results.iterator(); iterator.hasNext();)
    {
      appLink = (ConfigMap)iterator.next();
      if (Strings.equalsIgnoreCase("salesforce", appLink.get("appName"))) {
        linkUrl = appLink.get("linkUrl");
      }
    }
    return linkUrl;
  }
  
  private String fetchSamlResponse(RequestTracer tracer, String sessionToken, String nextSessionToken, String cookieToken, String salesforceLink, ApiRequest paramApiRequest)
    throws ApiException3
  {
    // The inner redirect, built from the first session token, the app link and the cookie token,
    // is URL-encoded so it travels as a single redirectUrl parameter of the outer redirect, which
    // uses the second token.
    String encodedRedirectUrl = Strings.urlEncode("https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true&token=" + sessionToken + "&redirectUrl=" + salesforceLink + "?onetimetoken=" + cookieToken);
    
    String url = "https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true&token=" + nextSessionToken + "&redirectUrl=" + encodedRedirectUrl;
    
    RequestInfo webRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), url, null, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8, charset=UTF-8");
    
    HttpConnection httpConnection = HttpConnections.open(webRequest);
    String response = tracer.send(httpConnection);
    return extractSamlResponse(response);
  }
  
  // Collects the <input .../> tags of the page and returns the value of the SAMLResponse input
  private String extractSamlResponse(String html)
  {
    String rest = html;
    ArrayList inputTags = new ArrayList();
    String inputStart = "<input name";
    String tagEnd = "/>";
    // Each pass cuts rest to begin at the next "<input name", saves the text through its closing
    // "/>", then keeps rest from that "/>" onward so the search moves forward.
    for (int i = rest.indexOf(inputStart); i != -1; i = rest.indexOf(inputStart))
    {
      rest = rest.substring(i, rest.length());
      i = rest.indexOf(tagEnd);
      if (i != -1)
      {
        inputTags.add(rest.substring(0, i + tagEnd.length()));
        rest = rest.substring(i, rest.length());
      }
      else
      {
        // unterminated tag: nothing more to collect
        break;
      }
    }
    String samlResponse = ""; Object inputTagIterator = inputTags.iterator(); String inputTag;
    while (((Iterator)inputTagIterator).hasNext())
    {
      inputTag = (String)((Iterator)inputTagIterator).next();
      // The value runs from just after value=" to three characters before the end, which assumes
      // the tag ends with "/>; e.g. <input name="SAMLResponse" value="abc"/> gives abc. A later
      // match overrides an earlier one, and no match returns an empty string.
      if (inputTag.indexOf("name=\"SAMLResponse\"") != -1) {
        samlResponse = inputTag.substring(inputTag.indexOf("value=\"") + "value=\"".length(), inputTag.length() - 3);
      }
    }
    return samlResponse;
  }
}
