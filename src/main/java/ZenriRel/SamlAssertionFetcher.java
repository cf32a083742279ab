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
  private String userId;
  
  public SamlAssertionFetcher(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.username = paramString1;
    this.password = paramString2;
    this.oktaHost = paramString3;
    this.apiToken = paramString4;
  }
  
  @Override
  public String getAssertion(ApiRequest paramApiRequest)
    throws ApiException3
  {
    String str1 = null;
    if (Strings.isNullOrEmpty(this.oktaHost))
    {
      BindOptions localBindOptions = (BindOptions)paramApiRequest.getAttribute("connection");
      if (SalesforceOperation.isMfaRequired((ConnectionContext)localBindOptions)) {
        localBindOptions.getSessionStore().remove("OKTA_SAML_RESPONSE");
      }
      str1 = new ConnectionAssertionFetcher(localBindOptions).getAssertion(paramApiRequest);
    }
    RequestTracer localRequestTracer = new RequestTracer();
    try
    {
      if (str1 == null)
      {
        String str2 = requestSessionToken(localRequestTracer, paramApiRequest);
        localRequestTracer.nextStep();
        String str3 = requestCookieToken(localRequestTracer, paramApiRequest, str2);
        redirectToSalesforce(str2, str3, paramApiRequest.getConfig(), paramApiRequest);
        localRequestTracer.nextStep();
        String str4 = requestSessionToken(localRequestTracer, paramApiRequest);
        localRequestTracer.nextStep();
        String str5 = findSalesforceLink(localRequestTracer, paramApiRequest);
        localRequestTracer.nextStep();
        str1 = Strings.unescape(fetchSamlResponse(localRequestTracer, str2, str4, str3, str5, paramApiRequest));
      }
      return str1;
    }
    catch (ApiException3 localApiException3)
    {
      String str6 = localRequestTracer.getLog();
      throw RteExceptions.wrapWithMessage(localApiException3, "Failed to get SAMLReponse Assertion." + (Strings.isNullOrEmpty(str6) ? "" : str6));
    }
  }
  
  // Escapes backslashes and quotes so the value stays inside its JSON string
  private static String jsonEscape(String paramString)
  {
    if (paramString == null) {
      return null;
    }
    return paramString.replace("\\", "\\\\").replace("\"", "\\\"");
  }
  
  private String requestSessionToken(RequestTracer paramRequestTracer, ApiRequest paramApiRequest)
    throws ApiException3
  {
    String str1 = "{\"username\": \"" + jsonEscape(this.username) + "\"," + "\"password\": \"" + jsonEscape(this.password) + "\"," + "\"options\": {" + "\"multiOptionalFactorEnroll\": true," + "\"warnBeforePasswordExpired\": true}}";
    
    RequestInfo localWebRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), "https://" + this.oktaHost + "/api/v1/authn", "application/json; charset=UTF-8", "application/json");
    localWebRequest.setFollowRedirects(true);
    HttpConnection localHttpConnection = HttpConnections.open(localWebRequest);
    localHttpConnection.writeBody(str1);
    String str2 = paramRequestTracer.sendWithBody(localHttpConnection);
    
    JsonPathReader localJsonPathReader = new JsonPathReader(paramApiRequest);
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("/sessionToken", "sessionToken");
    localHashtable.put("/_embedded/user/id", "userId");
    localJsonPathReader.configure(localHashtable, new ArrayList(), false);
    localJsonPathReader.parse(str2);
    ArrayList localArrayList = localJsonPathReader.getResults();
    String str3 = "";
    if ((localArrayList != null) && (localArrayList.size() > 0))
    {
      str3 = Strings.defaultIfNull(((ConfigMap)localArrayList.get(0)).get("sessionToken"), "");
      this.userId = Strings.defaultIfNull(((ConfigMap)localArrayList.get(0)).get("userId"), "");
    }
    return str3;
  }
  
  private String requestCookieToken(RequestTracer paramRequestTracer, ApiRequest paramApiRequest, String paramString)
    throws ApiException3
  {
    String str1 = "{\"sessionToken\": \"" + paramString + "\"}";
    
    RequestInfo localWebRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), "https://" + this.oktaHost + "/api/v1/sessions?additionalFields=cookieToken", "application/json; charset=UTF-8", "application/json");
    
    localWebRequest.setAuthorization("SSWS " + this.apiToken);
    HttpConnection localHttpConnection = HttpConnections.open(localWebRequest);
    localHttpConnection.writeBody(str1);
    String str2 = paramRequestTracer.sendWithBody(localHttpConnection);
    
    JsonPathReader localJsonPathReader = new JsonPathReader(paramApiRequest);
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("/cookieToken", "cookieToken");
    localJsonPathReader.configure(localHashtable, new ArrayList(), false);
    localJsonPathReader.parse(str2);
    ArrayList localArrayList = localJsonPathReader.getResults();
    String str3 = "";
    if ((localArrayList != null) && (localArrayList.size() > 0)) {
      str3 = Strings.defaultIfNull(((ConfigMap)localArrayList.get(0)).get("cookieToken"), "");
    }
    return str3;
  }
  
  private void redirectToSalesforce(String paramString1, String paramString2, ConfigMap paramConfigMap, ApiRequest paramApiRequest)
    throws ApiException3
  {
    HttpConnections.open(SoapRequestFactory.newLoggedRequest(paramApiRequest, paramConfigMap, "https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true" + "&token=" + paramString1 + "&redirectUrl=" + "https://" + this.oktaHost + "/home/salesforce/" + this.userId + "/46" + "?onetimetoken=" + paramString2, null, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")).execute();
  }
  
  private String findSalesforceLink(RequestTracer paramRequestTracer, ApiRequest paramApiRequest)
    throws ApiException3
  {
    String str1 = "https://" + this.oktaHost + "/api/v1/users/" + this.userId + "/appLinks";
    
    RequestInfo localWebRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), str1, "application/json", "application/json");
    
    localWebRequest.setAuthorization("SSWS " + this.apiToken);
    HttpConnection localHttpConnection = HttpConnections.open(localWebRequest);
    String str2 = paramRequestTracer.send(localHttpConnection);
    
    JsonPathReader localJsonPathReader = new JsonPathReader(paramApiRequest);
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("/appName", "appName");
    localHashtable.put("/linkUrl", "linkUrl");
    localJsonPathReader.configure(localHashtable, new ArrayList(), false);
    localJsonPathReader.parse(str2);
    ArrayList localArrayList = localJsonPathReader.getResults();
    String str3 = "";
    ConfigMap localConfigMap;
    for (Iterator localIterator = localArrayList.iterator(); localIterator.hasNext();)
    {
      Object localObject = localIterator.next();
      localConfigMap = (ConfigMap)localObject;
      if (Strings.equalsIgnoreCase("salesforce", (String)localConfigMap.get("appName"))) {
        str3 = (String)localConfigMap.get("linkUrl");
      }
    }
    return str3;
  }
  
  private String fetchSamlResponse(RequestTracer paramRequestTracer, String paramString1, String paramString2, String paramString3, String paramString4, ApiRequest paramApiRequest)
    throws ApiException3
  {
    String str1 = Strings.urlEncode("https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true&token=" + paramString1 + "&redirectUrl=" + paramString4 + "?onetimetoken=" + paramString3);
    
    String str2 = "https://" + this.oktaHost + "/login/sessionCookieRedirect?checkAccountSetupComplete=true&token=" + paramString2 + "&redirectUrl=" + str1;
    
    RequestInfo localWebRequest = SoapRequestFactory.newLoggedRequest(paramApiRequest, paramApiRequest.getConfig(), str2, null, "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8, charset=UTF-8");
    
    HttpConnection localHttpConnection = HttpConnections.open(localWebRequest);
    String str3 = paramRequestTracer.send(localHttpConnection);
    return extractSamlResponse(str3);
  }
  
  // Collects the <input .../> tags of the page and returns the value of the SAMLResponse input
  private String extractSamlResponse(String paramString)
  {
    String str1 = paramString;
    ArrayList localArrayList = new ArrayList();
    String str2 = "<input name";
    String str3 = "/>";
    for (int i = str1.indexOf(str2); i != -1; i = str1.indexOf(str2))
    {
      str1 = str1.substring(i, str1.length());
      i = str1.indexOf(str3);
      if (i != -1)
      {
        localArrayList.add(str1.substring(0, i + str3.length()));
        str1 = str1.substring(i, str1.length());
      }
      else
      {
        // unterminated tag: nothing more to collect
        break;
      }
    }
    str3 = ""; Object localObject = localArrayList.iterator(); String str4;
    while (((Iterator)localObject).hasNext())
    {
      str4 = (String)((Iterator)localObject).next();
      if (str4.indexOf("name=\"SAMLResponse\"") != -1) {
        str3 = str4.substring(str4.indexOf("value=\"") + "value=\"".length(), str4.length() - 3);
      }
    }
    return str3;
  }
}
