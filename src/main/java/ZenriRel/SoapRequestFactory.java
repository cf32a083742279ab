/*
 * Builds RequestInfo objects for outgoing API calls. Every builder starts from newBaseRequest,
 * which picks the property map, attaches the logger and registers the masked names. Content-typed
 * variants go through newRequestWithContentType, which also sets keep-alive. The public builders
 * then add URL, authorization or SOAP settings on top. Several overloads fill in defaults and
 * delegate to the five-argument newXmlRequest.
 */
package ZenriRel;

public class SoapRequestFactory {
    public static RequestInfo newXmlRequest(final ApiRequest request, final String endpoint) throws ParseException {
        // Defaults the content type to application/xml UTF-8. It passes through the four-argument
        // overload, so the property map and chunk size end up null.
        return newXmlRequest(request, endpoint, "application/xml; charset=UTF-8", null);
    }
    
    public static RequestInfo newXmlRequest(final ApiRequest request, final String endpoint, final String contentType) throws ParseException {
        return newXmlRequest(request, endpoint, contentType, null, null);
    }
    
    public static RequestInfo newXmlRequest(final ApiRequest request, final String endpoint, final String contentType, final PropertyMap propertyMap) throws ParseException {
        return newXmlRequest(request, endpoint, contentType, propertyMap, null);
    }
    
    /**
     * Same as the XML default, but with a chunk size that switches on the PK chunking header.
     */
    public static RequestInfo newPkChunkedRequest(final ApiRequest request, final String endpoint, final String chunkSize) throws ParseException {
        return newXmlRequest(request, endpoint, "application/xml; charset=UTF-8", null, chunkSize);
    }
    
    /**
     * Order matters: the URL and session header are added to a request that already has its base
     * settings. Then authScheme NONE and a null authorization leave this request without a bearer
     * value.
     */
    public static RequestInfo newXmlRequest(final ApiRequest request, final String endpoint, final String contentType, final PropertyMap propertyMap, final String chunkSize) throws ParseException {
        final RequestInfo newRequestWithContentType = newRequestWithContentType(request, propertyMap, contentType);
        newRequestWithContentType.setUrl(endpoint);
        AbstractTask.addSessionHeader(request, newRequestWithContentType);
        newRequestWithContentType.setAuthScheme("NONE");
        newRequestWithContentType.setAuthorization(null);
        // PK chunking is only requested when a chunk size is given
        if (!StringUtils.isNullOrEmpty(chunkSize)) {
            // For chunkSize "250000", the header value is chunkSize=250000.
            newRequestWithContentType.setHeader("Sforce-Enable-PKChunking", "chunkSize=" + StringUtils.valueOrDefault(chunkSize, "100000"));
        }
        return newRequestWithContentType;
    }
    
    /**
     * The URL, optional content type and key, and a Bearer authorization are applied by
     * applyHeaders.
     */
    public static RequestInfo newBearerRequest(final ApiRequest request, final PropertyMap propertyMap, final String url, final String sessionToken, final String action, final String key) throws ParseException {
        final RequestInfo newBaseRequest = newBaseRequest(request, propertyMap);
        applyHeaders(newBaseRequest, url, sessionToken, action, key);
        return newBaseRequest;
    }
    
    public static RequestInfo newUncompressedBearerRequest(final ApiRequest request, final PropertyMap propertyMap, final String url, final String sessionToken, final String action, final String key) throws ParseException {
        final RequestInfo newBaseRequest = newBaseRequest(request, propertyMap);
        // The only difference from newBearerRequest is that the auth scheme is set to NONE before
        // the shared headers are applied.
        newBaseRequest.setAuthScheme("NONE");
        applyHeaders(newBaseRequest, url, sessionToken, action, key);
        return newBaseRequest;
    }
    
    /**
     * The action argument becomes the content type. Empty action or key values are skipped, so the
     * base request's values stay in place.
     */
    private static void applyHeaders(final RequestInfo requestInfo, final String url, final String sessionToken, final String action, final String key) throws ParseException {
        requestInfo.setUrl(url);
        if (!StringUtils.isNullOrEmpty(action)) {
            requestInfo.setContentType(action);
        }
        if (!StringUtils.isNullOrEmpty(key)) {
            requestInfo.setKey(key);
        }
        // The token is concatenated as given, e.g. token abc gives Bearer abc.
        requestInfo.setAuthorization("Bearer " + sessionToken);
    }
    
    /**
     * Like applyHeaders, but it adds no Authorization and takes the logger stored under "logger"
     * in the request.
     */
    public static RequestInfo newLoggedRequest(final ApiRequest request, final PropertyMap propertyMap, final String url, final String action, final String key) throws ParseException {
        final RequestInfo newBaseRequest = newBaseRequest(request, propertyMap);
        newBaseRequest.setUrl(url);
        if (!StringUtils.isNullOrEmpty(action)) {
            newBaseRequest.setContentType(action);
        }
        if (!StringUtils.isNullOrEmpty(key)) {
            newBaseRequest.setKey(key);
        }
        newBaseRequest.setLogger((Logger)request.getObject("logger"));
        return newBaseRequest;
    }
    
    /**
     * propertyMap must be non-null here, since sessionid is read from it directly.
     */
    public static RequestInfo newSessionRequest(final ApiRequest request, final PropertyMap propertyMap) throws ParseException {
        final ConnectionContext connectionContext = (ConnectionContext)request.getObject("connection");
        final RequestInfo newRequestWithContentType = newRequestWithContentType(request, propertyMap, "text/xml; charset=utf-8");
        // Marked as SOAP, and the response is expected as text/xml, the same type as the request.
        newRequestWithContentType.setSoapRequest(true);
        newRequestWithContentType.setResponseType("text/xml; charset=utf-8");
        final String sessionId = propertyMap.get("sessionid");
        // A Bearer header is added only when the connection uses OAuth and a session id is
        // present; otherwise none is set here.
        if (AbstractTask.usesOAuth(connectionContext) && !StringUtils.isNullOrEmpty(sessionId)) {
            newRequestWithContentType.setAuthorization("Bearer " + sessionId);
        }
        return newRequestWithContentType;
    }
    
    public static RequestInfo newBaseRequest(final ApiRequest request, final PropertyMap propertyMap) throws ParseException {
        final Logger logger = FieldLabelResolver.getLogger(request);
        // A null propertyMap falls back to the request's own properties from
        // AbstractTask.getProperties.
        final RequestInfo requestInfo = new RequestInfo((propertyMap != null) ? propertyMap : AbstractTask.getProperties(request), logger);
        requestInfo.setLogger(logger);
        // names whose values are hidden
        requestInfo.getMaskedHeaders().add("SessionId");
        requestInfo.getMaskedValues().add("SessionId");
        requestInfo.getMaskedValues().add("access_token");
        requestInfo.getMaskedValues().add("refresh_token");
        return requestInfo;
    }
    
    /**
     * The request must hold a non-null "connection" object, because its getBoolean supplies the
     * keep-alive default.
     */
    private static RequestInfo newRequestWithContentType(final ApiRequest request, final PropertyMap propertyMap, final String contentType) throws ParseException {
        final ConnectionContext connectionContext = (ConnectionContext)request.getObject("connection");
        final RequestInfo baseRequest = newBaseRequest(request, propertyMap);
        if (!StringUtils.isNullOrEmpty(contentType)) {
            baseRequest.setContentType(contentType);
        }
        // A UseHTTPKeepAlive request property overrides the connection setting, which itself
        // defaults to false.
        baseRequest.setKeepAlive(StringUtils.toBoolean(request.getProperty("UseHTTPKeepAlive"), connectionContext.getBoolean("UseHTTPKeepAlive", false)));
        return baseRequest;
    }
}
