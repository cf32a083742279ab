package ZenriRel;

// Settings of one Bulk API v1 query job; ConcurrencyMode, SkipErrors and the job-id columns follow the QueryBatch procedure's inputs.
class BulkJobConfig {
    private final String query;
    private final String objectName;
    private final ApiRequest request;
    private boolean pkChunking;
    private boolean queryAll;
    private boolean chunkingAllowed;
    private int chunkSize;
    private boolean paging;
    private int maxPages;

    public BulkJobConfig(String query, String objectName, ApiRequest request) {
        this.query = query;
        this.objectName = objectName;
        this.request = request;
    }

    public void setPkChunking(boolean pkChunking) {
        this.pkChunking = pkChunking;
    }

    public void setQueryAll(boolean queryAll) {
        this.queryAll = queryAll;
    }

    public void setChunkingAllowed(boolean chunkingAllowed) {
        this.chunkingAllowed = chunkingAllowed;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public String getQuery() {
        return query;
    }

    public String getObjectName() {
        return objectName;
    }

    public boolean isQueryAll() {
        return queryAll;
    }

    public boolean isPkChunking() {
        return pkChunking && chunkingAllowed;
    }

    public String getPkChunkSize() {
        return chunkSize > 0 ? String.valueOf(chunkSize) : null;
    }

    public boolean usesResultStore() {
        return paging;
    }

    public ResultPageQueue getResultStore() {
        return (ResultPageQueue) request.getAttribute("QueryPageBuffer");
    }

    public boolean isIncludeJobIds() {
        return Strings.equalsIgnoreCase(request.getString("operationname"), "salesforceadoQueryBatch");
    }

    public boolean isParallel() {
        String mode = request.getString("ConcurrencyMode");
        if (Strings.isNullOrEmpty(mode)) {
            BindOptions connection = (BindOptions) request.getAttribute("connection");
            mode = connection.getProperty("BulkAPIConcurrencyMode");
        }
        return !Strings.equalsIgnoreCase(mode, "Serial");
    }

    public boolean isLenient() {
        return request.getBoolean("SkipErrors", false);
    }
}
