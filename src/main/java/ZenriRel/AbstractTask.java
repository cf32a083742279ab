package ZenriRel;

// The base of the Salesforce tasks; SalesforceOperation carries the shared session and encoding helpers.
public abstract class AbstractTask extends SalesforceOperation {
    protected ApiRequest context;

    public static String getAccessToken(ApiRequest req) throws ApiException3 {
        return getSessionId(req);
    }

    public static PropertyMap getProperties(ApiRequest req) {
        return req.getInputs();
    }
}
