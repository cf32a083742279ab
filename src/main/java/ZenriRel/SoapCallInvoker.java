/*
 * Runs one Salesforce SOAP call through a SoapRunner and turns known fault messages into more
 * specific errors. Callers set headers, target, SOAP action, body and any extra error paths, then
 * call execute. execute registers the error code and message paths, appends the standard faultcode
 * and faultstring paths after the caller's, and hands the response to the handler. Any
 * ApiException3 raised by the run is rewritten by translateError.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoapCallInvoker
{
  private final ApiRequest requestContext;
  /**
   * Holds the path arrays under errorcodepath and errormessagepath once execute fills them. A key
   * already present is not rebuilt on a later execute.
   */
  private final Hashtable<String,String[]> errorPathsMap = new Hashtable<String, String[]>();
  private final SoapRunner soapRequest;
  private final ArrayList<String> errorMessagePaths = new ArrayList<String>();
  private final ArrayList<String> errorCodePaths = new ArrayList<String>();
  private final BindOptions connection;
  /**
   * Receives the parsed response. Whenever it is not null, finish is called on it after execute
   * runs, whether the call succeeds or fails.
   */
  private final ExecutableStep responseHandler;

  /**
   * Builds the session request from the given configuration, whereas the other constructor uses
   * the request's own configuration.
   */
  public SoapCallInvoker(ApiRequest args, ConfigMap cfg, ExecutableStep responseHandler) throws ApiException3
  {
    this.requestContext = args;
    connection = (BindOptions) args.getObject("connection");
    soapRequest = new SoapRunner(SoapRequestFactory.newSessionRequest(args, cfg),
        null, AbstractTask.getInvalidUtf8Replacement(connection));
    this.responseHandler = responseHandler;
  }
  
  public SoapCallInvoker(ApiRequest args, ExecutableStep responseHandler)
      throws ApiException3
  {
    this.requestContext = args;
    connection = (BindOptions) args.getObject("connection");
    soapRequest = new SoapRunner(
        SoapRequestFactory.newSessionRequest(args, args.getConfig()),
        null, AbstractTask.getInvalidUtf8Replacement(connection));
    this.responseHandler = responseHandler;
  }

  public void setHeader(String name, String value)
  {
    soapRequest.request().addHeader(name, value);
  }
  
  /**
   * Sets the request body of a SOAP request.
   * 
   * @param envelope the body to send
   */
  public void setRequestBody(SoapEnvelopeBuilder envelope)
      throws ApiException3
  {
    soapRequest.setBody(envelope.toXml());
  }
  
  public void setFlagOption(boolean flag)
  {
    soapRequest.request().setFlag(flag);
  }

  public void setRequestTarget(String requestTarget)
  {
    soapRequest.request().setTarget(requestTarget);
  }
  
  /**
   * The header value is the uri, a slash and the operation name, so DELETE, for example, appends
   * /delete to the uri.
   */
  public void setSoapActionFor(String uri, SoapOperation operation)
  {
    setHeader("SOAPAction", uri + "/" + operation.getName());
  }
  
  /**
   * Paths are kept in order, and they take effect only if they are added before the first execute
   * fills errorPathsMap.
   */
  public void addErrorMessagePath(String ... errorMessagePaths)
  {
    Strings.addAll(this.errorMessagePaths, errorMessagePaths);
  }
  
  public void addErrorCodePath(String ... errorCodePaths) 
  {
    Strings.addAll(this.errorCodePaths, errorCodePaths);
  }
  
  public void execute() throws ApiException3
  {
    // The default faultcode path is placed after the caller's paths. The key check stops a
    // repeated execute from adding it again.
    if (!errorPathsMap.containsKey("errorcodepath")) {
      this.addErrorCodePath("/Envelope/Body/Fault/faultcode");
      errorPathsMap.put("errorcodepath", Strings.toArray(errorCodePaths));
    }
    if (!errorPathsMap.containsKey("errormessagepath")) {
      this.addErrorMessagePath("/Envelope/Body/Fault/faultstring");
      errorPathsMap.put("errormessagepath", Strings.toArray(errorMessagePaths));
    }
    soapRequest.request().setPaths(errorPathsMap);
    
    // Deploy handlers also get a fault writer with their own copy of the paths plus an xml error
    // message encoding. complete is called on them only after a successful run.
    if (responseHandler instanceof DeployRequest) {
      Hashtable<String,String[]> paths = new Hashtable<String,String[]>();
      paths.put("errormessageencoding", new String[]{"xml"});
      paths.put("errorcodepath", Strings.toArray(errorCodePaths));
      paths.put("errormessagepath", Strings.toArray(errorMessagePaths));
      ErrorRecordingWriter faultWriter = new ErrorRecordingWriter(paths, (DeployRequest) responseHandler);
      ((DeployRequest) responseHandler).setFaultWriter(faultWriter);
    }
    
    soapRequest.setHandler(responseHandler);
    try {
      soapRequest.run();
      if (responseHandler instanceof DeployRequest)
        ((DeployRequest) responseHandler).complete();
    } catch (ApiException3 e) {
      // Only ApiException3 is translated, and other exceptions propagate unchanged. In both cases
      // the handler's finish still runs, and its own failures are ignored.
      throw translateError(e);
    } finally {
      try {
        if (responseHandler != null)
          responseHandler.finish();
      } catch (Exception ignore){}
    }
  }
  
  /**
   * Errors that are already wrapped, and errors without a message, are returned as they are. Other
   * messages are matched in order: INVALID_SESSION_ID, API_CURRENTLY_DISABLED, the MyDomain login
   * restriction, then INVALID_LOGIN, each with its own wrapper, and anything else becomes a data
   * source exception. For example, a message containing both INVALID_SESSION_ID and INVALID_LOGIN
   * is handled as a session error because that check comes first.
   */
  private ApiException3 translateError(ApiException3 e)
      throws ApiException3
  {
    if (RteExceptions.isWrapped(e))
      return e;
    
    String errorMessage = Strings.getMessage(e);
    if (Strings.isEmpty(errorMessage))
      return e;
    
    // An OAuth connection gets an OAuth error, wrapped with code 196612 when InitiateOAuth is OFF.
    // Otherwise, when a request context exists, AuthSchemeHandler is run with true before the data
    // source error is returned.
    if (errorMessage.contains("INVALID_SESSION_ID")) {
      if (null != connection
          && AbstractTask.usesOAuth(connection)) {
        if (Strings.equalsIgnoreCase(connection.get("InitiateOAuth"), "OFF"))
          return RteExceptions.wrapOAuthError(e,
              "[INVALID_SESSION_ID] Invalid or expired session, please try reconnecting. If the problem persists, it may be due to the following: A) You have exceeded your session limits for this user. B) It may be related to MFA being required for your account. C) 'Lock sessions to the IP they are generated from' is enabled in Salesforce Security Controls and your IP is changing between requests.",
              196612);
        else
          return RteExceptions.oauthException(e,
              "[INVALID_SESSION_ID] Invalid or expired session, please try reconnecting. If the problem persists, it may be due to the following: A) You have exceeded your session limits for this user. B) It may be related to MFA being required for your account. C) 'Lock sessions to the IP they are generated from' is enabled in Salesforce Security Controls and your IP is changing between requests.");
      } else {
        if (null != requestContext)
          requestContext.execute(new AuthSchemeHandler(true), requestContext.getConfig());
        return RteExceptions.dataSourceWrap(e,
            "[INVALID_SESSION_ID] Invalid or expired session, please try reconnecting. If the problem persists, it may be due to the following: A) You have exceeded your session limits for this user. B) It may be related to MFA being required for your account. C) 'Lock sessions to the IP they are generated from' is enabled in Salesforce Security Controls and your IP is changing between requests.");
      }
    } else if (errorMessage.contains("API_CURRENTLY_DISABLED")) {
      // The hint is appended to the original message text, not used in place of it.
      errorMessage += " | Check with your Salesforce administrator to get access to Salesforce\u2019s API. ";
      return RteExceptions.wrapWithMessage(e, errorMessage);
    } else if (errorMessage.contains("Login is restricted through MyDomain url only")) {
      errorMessage += " To connect you need to set the LoginURL connection property to your organization's login URL.";
      return RteExceptions.wrapDataSourceWithCode(e, errorMessage);
    } else if (errorMessage.contains("INVALID_LOGIN")) {
      return RteExceptions.httpException(e);
    } else {
      return RteExceptions.dataSourceException(e);
    }
  }

  /**
   * Named SOAP operations whose getName supplies the SOAPAction suffix. The constructor is
   * package-private, so instances come only from these constants or from code in this package.
   */
  public static class SoapOperation
  {
    public static final SoapOperation CONVERT_LEAD = new SoapOperation("convertLead");
    public static final SoapOperation CREATE = new SoapOperation("create");
    public static final SoapOperation DELETE = new SoapOperation("delete");
    public static final SoapOperation DESCRIBE_GLOBAL = new SoapOperation("describeGlobal");
    public static final SoapOperation DESCRIBE_SOBJECT = new SoapOperation("describeSObject");
    public static final SoapOperation GET_DELETED = new SoapOperation("getDeleted");
    public static final SoapOperation GET_UPDATED = new SoapOperation("getUpdated");
    public static final SoapOperation GET_USER_INFO = new SoapOperation("getUserInfo");
    public static final SoapOperation LOGIN = new SoapOperation("login");
    public static final SoapOperation MERGE = new SoapOperation("merge");
    public static final SoapOperation QUERY = new SoapOperation("query");
    public static final SoapOperation QUERY_ALL = new SoapOperation("queryAll");
    public static final SoapOperation QUERY_MORE = new SoapOperation("queryMore");
    public static final SoapOperation READ_METADATA = new SoapOperation("readMetadata");
    public static final SoapOperation UNDELETE = new SoapOperation("undelete");
    public static final SoapOperation UPDATE = new SoapOperation("update");
    public static final SoapOperation UPSERT = new SoapOperation("upsert");
    public static final SoapOperation CHECK_DEPLOY_STATUS = new SoapOperation("checkDeployStatus");
    public static final SoapOperation DEPLOY = new SoapOperation("deploy");
    public static final SoapOperation CHECK_RETRIEVE_STATUS = new SoapOperation("checkRetrieveStatus");
    public static final SoapOperation RETRIEVE = new SoapOperation("retrieve");

    private final String operationName;
    
    SoapOperation(String operationName)
    {
      this.operationName = operationName;
    }
    
    public String getName()
    {
      return operationName;
    }
  }
}
