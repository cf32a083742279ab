/*
 * Runs a bulk query job against the jobs URL and waits for it to finish. `runQuery` submits the
 * query, takes the job id from the reply, then polls the job's own URL until the job completes,
 * fails or runs past its timeout. A single `JobStateReader` is shared between submit and poll: it
 * is the response handler for every send, so after each call it holds the newest job id and state.
 * On timeout a job that is still running is aborted before the warning is thrown.
 */
package ZenriRel;

class BulkQueryJob
{
    private final ApiRequest query;
    private final BindOptions config;
    private final JobStatusListener listener;
    private final String jobsUrl;
    
    BulkQueryJob(final ApiRequest query, final BindOptions config, final JobStatusListener listener, final String jobsUrl) {
        this.query = query;
        this.config = config;
        this.listener = listener;
        this.jobsUrl = jobsUrl;
    }
    
    String runQuery() throws ApiException3 {
        // Polling interval in milliseconds, 500 by default; the timeout setting is in minutes, so
        // the default 25 gives 25 * 60 * 1000 = 1,500,000 ms.
        final int pollingInterval = Strings.parseInt(this.config.getString("BulkPollingInterval"), 500);
        final long timeout = Strings.parseLong(this.config.getString("BulkQueryTimeout"), 25L) * 60L * 1000L;
        final JobStateReader stateReader = new JobStateReader();
        final RequestBuilder requestBuilder = new RequestBuilder(this.query);
        requestBuilder.setPath("/json");
        requestBuilder.setHandler(stateReader);
        // The same RequestInfo is used for submitting and polling; polling later points its URL at
        // the job itself.
        final RequestInfo urlBuilder = this.createRequest(this.jobsUrl);
        final String jobId = this.submitQuery(urlBuilder, requestBuilder, stateReader);
        this.pollUntilComplete(urlBuilder, requestBuilder, stateReader, jobId, pollingInterval, timeout);
        return jobId;
    }
    
    /**
     * A null job id means nothing was created, so there is nothing to abort. With abort set, the
     * body is a JSON state change to "Aborted"; otherwise the request goes out with a null body.
     */
    void abortJob(final String jobId, final boolean abort) throws ApiException3 {
        if (jobId == null) {
            return;
        }
        final String uri = new UrlBuilder(this.jobsUrl).addPathSegments(new String[] { jobId }).build(false);
        final RequestInfo requestInfo = this.createRequest(uri);
        String requestBody = null;
        if (abort) {
            final JsonBuilder writer = new JsonBuilder();
            writer.put("/json/state", "Aborted", JsonOption.STANDARD);
            requestBody = writer.toString();
        }
        final BaseEdiHandler requestHandler = RequestRunner.prepare(requestInfo, null);
        requestHandler.setRequestBody(requestBody);
        if (abort) {
            requestHandler.send();
        }
        else {
            requestHandler.send();
        }
    }
    
    private String submitQuery(final RequestInfo requestInfo, final RequestBuilder requestBuilder, final JobStateReader stateReader) throws ApiException3 {
        final SelectQuery selectQuery = (SelectQuery)this.query.getAttribute("query");
        // Deleted or archived queries use the queryAll operation so those records are included;
        // all others use plain query.
        final boolean isArchive = SalesforceOperation.isDeletedOrArchived(selectQuery, this.config);
        final JsonBuilder writer = new JsonBuilder();
        writer.put("/json/operation", isArchive ? "queryAll" : "query", JsonOption.STANDARD);
        writer.put("/json/query", this.query.getParameter("query"), JsonOption.STANDARD);
        final BaseEdiHandler saver = RequestRunner.prepare(requestInfo, requestBuilder);
        final String requestBody = writer.toString();
        saver.setRequestBody(requestBody);
        saver.send();
        // The job id comes from the reply to the send above, through the reader that was attached
        // to requestBuilder.
        return stateReader.readJobId();
    }
    
    private void pollUntilComplete(final RequestInfo requestInfo, final RequestBuilder requestBuilder, final JobStateReader stateReader, final String jobId, final int pollingInterval, final long timeout) throws ApiException3 {
        // The state starts as a non-terminal placeholder, so the loop runs at least once; a null
        // state from the reader also ends the loop.
        String state = "UNKNOWN";
        final String sourcePath = new UrlBuilder(this.jobsUrl).addPathSegments(new String[] { jobId }).build(false);
        // Moves the shared request from the jobs collection to this job's URL for every status
        // poll.
        requestInfo.setUrl(sourcePath);
        final long start = DateUtil.getClock().millis();
        while (state != null && !state.equals("jobcomplete")) {
            // The deadline is checked before each poll. Only a job still in progress or
            // upload-complete is aborted; the timeout warning is thrown in every case.
            if (DateUtil.getClock().millis() - start > timeout) {
                if ("inprogress".equals(state) || "uploadcomplete".equals(state)) {
                    if (this.listener != null) {
                        final JobStatusListener listener = this.listener;
                        final int n = 2;
                        final String logCat = LogCategory.GENERAL;
                        final String s = "Abort job with jobId=";
                        final String msg = s + jobId;
                        listener.onStatus(n, logCat, msg);
                    }
                    this.abortJob(jobId, true);
                }
                throw MessageCatalog2.dataSourceWarning("Bulk query timeout expired.");
            }
            // A failed or aborted job ends polling with an error that names the state.
            if (state.equals("aborted") || state.equals("failed")) {
                throw MessageCatalog2.dataSourceException(Strings.format("Query failed with state: [{0}]", state));
            }
            // Sleeps before each request, so even the first status check waits one full interval
            // after submission.
            this.sleepMillis(pollingInterval);
            final RequestCallback callback = new RequestCallback(requestInfo, requestBuilder, this.query);
            // Each status request goes through `RetryRunner` under the job's config, and the
            // reader's state is read only after it returns.
            new RetryRunner(this.config, callback).execute(true);
            state = stateReader.readState();
        }
    }
    
    private RequestInfo createRequest(final String path) throws ApiException3 {
        return SoapRequestFactory.newUncompressedBearerRequest(this.query, this.query.getEndpoint(), path, SalesforceOperation.getSessionId(this.query), "application/json", "application/json");
    }
    
    private void sleepMillis(final int millis) throws ApiException3 {
        // Waits in 50 ms slices until the wall-clock deadline passes, so the actual pause can run
        // up to about one slice longer than asked.
        final long waitUntil = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < waitUntil) {
            Strings.waitFor(this, 50, true);
        }
    }
}
