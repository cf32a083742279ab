package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

// A request on its way out: either an HTTP call (url, headers, auth) built from connection properties, or a parsed SQL statement to run.
public class RequestInfo {
    private static final AtomicLong nextId = new AtomicLong();

    private final String id = String.valueOf(nextId.incrementAndGet());
    private final PropertyMap properties;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String> maskedHeaders = new ArrayList<>();
    private final List<String> maskedValues = new ArrayList<>();
    private Logger logger;
    private String url;
    private String authScheme;
    private String responseType;
    private String loggingBatchId;
    private boolean soapRequest;
    private boolean keepAlive;
    private boolean followRedirects = true;
    private String method;
    private byte[] body;

    private SelectQuery handler;
    private int statementCount;
    private Hashtable attributes;

    public RequestInfo(PropertyMap properties, Logger logger) {
        this.properties = properties == null ? new PropertyMap() : properties;
        this.logger = logger;
    }

    public RequestInfo(ParsedStatement statement, int statementCount) {
        this(statement, statementCount, null, null);
    }

    public RequestInfo(ParsedStatement statement, int statementCount, Hashtable attributes, PropertyMap properties) {
        this.properties = properties == null ? new PropertyMap() : properties;
        this.handler = toQuery(statement);
        this.statementCount = statementCount;
        this.attributes = attributes;
    }

    private static SelectQuery toQuery(ParsedStatement statement) {
        if (statement == null || statement instanceof SelectQuery) {
            return (SelectQuery) statement;
        }
        return new SelectQuery(statement.getText(), statement.getStatement(), statement.getType());
    }

    private void putHeader(String name, String value) {
        for (String key : new ArrayList<>(headers.keySet())) {
            if (key.equalsIgnoreCase(name)) {
                headers.remove(key);
            }
        }
        if (value != null) {
            headers.put(name, value);
        }
    }

    public String getId() {
        return id;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    public String getAccessToken() {
        return properties.get("access_token");
    }

    public HttpRequestSettings getHttpSettings() {
        return new HttpRequestSettings(properties, logger);
    }

    public SelectQuery getHandler() {
        return handler;
    }

    public void setHandler(ParsedStatement statement) {
        this.handler = toQuery(statement);
    }

    public SelectQuery getQuery() {
        return handler;
    }

    public int getStatementCount() {
        return statementCount;
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeader(String name, String value) {
        putHeader(name, value);
    }

    public String getHeader(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setContentType(String contentType) {
        putHeader("Content-Type", contentType);
    }

    public void setKey(String accept) {
        putHeader("Accept", accept);
    }

    public void setAuthorization(String authorization) {
        putHeader("Authorization", authorization);
    }


    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public List<String> getMaskedHeaders() {
        return maskedHeaders;
    }

    public List<String> getHeaderList() {
        return maskedHeaders;
    }

    public List<String> getMaskedValues() {
        return maskedValues;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    public void setLoggingBatchId(String loggingBatchId) {
        this.loggingBatchId = loggingBatchId;
    }


    public void setSoapRequest(boolean soapRequest) {
        this.soapRequest = soapRequest;
    }


    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }


    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
