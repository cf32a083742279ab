package ZenriRel;

import java.util.Locale;

// An open bulk API job kept for reuse; the cache key joins the options a reused job must share.
public class BulkJob {

    public final String id;
    public final long createdTime;
    private final ApiRequest request;
    private final String rootUrl;

    public BulkJob(ApiRequest request, String rootUrl, String id, long createdTime) {
        this.request = request;
        this.rootUrl = rootUrl;
        this.id = id;
        this.createdTime = createdTime;
    }

    public static String cacheKey(PropertyMap params) {
        String action = params.get("action");
        String externalId = params.get("externalidcolumn");
        if ("upsert".equalsIgnoreCase(action) && Strings.isNullOrEmpty(externalId)) {
            externalId = "id";
        }
        return cacheKey(action, params.get("objectname"), externalId,
                Strings.defaultIfEmpty(params.get("concurrencymode"), "Parallel"),
                Strings.defaultIfEmpty(params.get("contenttype"), "XML"));
    }

    public static String cacheKey(String operation, String objectName, String externalIdField, String concurrencyMode, String contentType) {
        StringBuilder key = new StringBuilder();
        for (String part : new String[] {operation, objectName, externalIdField, concurrencyMode, contentType}) {
            if (key.length() > 0) {
                key.append('|');
            }
            key.append(part == null ? "" : part.trim().toLowerCase(Locale.ROOT));
        }
        return key.toString();
    }

    // Closes the job on the server; the instance URL it was opened on is checked against the request's.
    public void close() throws ApiException3 {
        String current = SalesforceSessionLogin.getInstanceUrl(request).getInstanceUrlBuilder().build(false);
        if (!Strings.isNullOrEmpty(rootUrl) && !rootUrl.equalsIgnoreCase(current)) {
            throw new ApiException3("BulkJob", "Job " + id + " was opened on " + rootUrl + " and cannot be closed through " + current + ".");
        }
        ConfigMap inputs = new ConfigMap();
        inputs.put("id", id);
        request.execute(new CloseJobOperation(), inputs);
    }
}
