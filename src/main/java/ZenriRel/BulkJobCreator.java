/*
 * Validates a bulk-job request, builds its JSON job description and posts it to the data service's
 * jobs endpoint, either as plain JSON or as a multipart body that also carries a CSV file.
 * `execute` reads every setting from request parameters, rejects bad combinations before any
 * network work, then picks the `query` or `ingest` path from the action. The reply is parsed by a
 * `JobResponseHandler` that calls back into this object, and `processRequest` commits one output
 * row per callback.
 */
package ZenriRel;

public class BulkJobCreator extends SalesforceOperation implements JobListener, ActionHandler
{
    @Override
    public void execute(final ApiRequest request) throws ApiException3 {
        final String objectName = request.getParameter("objectName");
        final String queryStr = request.getParameter("query");
        // The action is normalized before every comparison below, so the checks against the five
        // accepted action names see it in that form.
        final String action = Strings.normalize(request.getParameter("action"));
        final String externalIdColumn = request.getParameter("externalIdColumn");
        // Blank line-ending and delimiter parameters fall back to LF and COMMA, so the job spec
        // always carries both fields.
        final String lineEnding = Strings.isEmpty(request.getParameter("lineEnding")) ? "LF" : request.getParameter("lineEnding");
        final String columnDelimiter = Strings.isEmpty(request.getParameter("columnDelimiter")) ? "COMMA" : request.getParameter("columnDelimiter");
        final String contentType = "CSV";
        final boolean multiPartRequest = Strings.toBoolean(request.getParameter("MultiPartRequest"), false);
        final boolean isQueryAction = action.equals("query");
        // Rejects anything outside the five accepted actions before the action-specific checks
        // below run.
        if (!Strings.contains(new String[] { "insert", "update", "upsert", "delete", "query" }, action, false)) {
            throw MessageCatalog2.queryError(request, "Invalid action. Action must be either insert, update, upsert, or delete.");
        }
        if (isQueryAction && Strings.isEmpty(queryStr)) {
            throw MessageCatalog2.queryError(request, "Query is required if the Action is set to 'query'.");
        }
        if (!isQueryAction && Strings.isEmpty(objectName)) {
            throw MessageCatalog2.queryError(request, "ObjectName is required if the Action is set to one of the following insert, update, upsert, or delete.");
        }
        // Only an upsert writes externalIdFieldName into the job spec, and it must have a column
        // name to do so.
        boolean useExternalId = false;
        if (action.equals("upsert")) {
            if (Strings.isEmpty(externalIdColumn)) {
                throw MessageCatalog2.queryError(request, "You must set an ExternalIdColumn to perform an Upsert action.");
            }
            useExternalId = true;
        }
        final JsonBuilder jsonWriter = new JsonBuilder();
        // Query jobs carry the query text and ingest jobs carry the target object name; a job spec
        // never holds both.
        if (isQueryAction) {
            jsonWriter.put("/json/query", queryStr, JsonOption.STANDARD);
        }
        else {
            jsonWriter.put("/json/object", objectName, JsonOption.STANDARD);
        }
        jsonWriter.put("/json/contentType", contentType, JsonOption.STANDARD);
        jsonWriter.put("/json/operation", action, JsonOption.STANDARD);
        jsonWriter.put("/json/lineEnding", lineEnding, JsonOption.STANDARD);
        jsonWriter.put("/json/columnDelimiter", columnDelimiter, JsonOption.STANDARD);
        if (useExternalId) {
            jsonWriter.put("/json/externalIdFieldName", externalIdColumn, JsonOption.STANDARD);
        }
        // The payload string is taken before `clear()`, so clearing the builder does not affect
        // what is sent.
        final String jsonPayload = jsonWriter.toString();
        jsonWriter.clear();
        // Query jobs go to the jobs/query path and all other actions to jobs/ingest, under the
        // instance's data services URL.
        final String uri = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(new String[] { "jobs", isQueryAction ? "query" : "ingest" }).build(false);
        final RequestInfo requestInfo = SoapRequestFactory.newBearerRequest(request, request.getEndpoint(), uri, getSessionId(request), "application/json; charset=UTF-8", "application/json");
        // In multipart mode the JSON spec becomes the part named "job" and the CSV file becomes
        // the "content" part, so a missing or absent file fails before anything is sent.
        if (multiPartRequest) {
            final MultipartBuilder multipartWriter = new MultipartBuilder();
            multipartWriter.setBoundary("BOUNDARY");
            multipartWriter.addPart(jsonPayload + "\n").addHeader("Content-Type: application/json").addPartNamed("job");
            final String filePath = request.getParameter("CSVFilePath");
            if (Strings.isEmpty(filePath)) {
                throw MessageCatalog2.dataSourceException("A path for the CSV file must be specified if we are dealing with multipart requests.");
            }
            if (!Strings.fileExists(filePath)) {
                throw MessageCatalog2.dataSourceException("The file '{0}' does not exist.", filePath);
            }
            multipartWriter.addFile(filePath).addHeader("Content-Type: text/csv").addHeader("Content-Disposition: form-data; name=\"content\"; filename=\"content\"");
            // The boundary in this header must match the one given to `setBoundary` above, or the
            // parts cannot be split apart on arrival.
            requestInfo.setContentType("multipart/form-data; boundary=BOUNDARY");
            multipartWriter.writeTo(requestInfo);
        }
        final RequestBody requestBody = new RequestBody(requestInfo);
        try {
            // A multipart body was already written into requestInfo, so the bare JSON payload is
            // set only for a plain request.
            if (!multiPartRequest) {
                requestBody.setBody(jsonPayload);
            }
            final String body = new JsonWriter().write(requestBody);
            final JobResponseHandler responseHandler = new JobResponseHandler(request);
            // This object is the listener, so each job record parsed from the reply reaches
            // `processRequest`.
            responseHandler.setAsync(true);
            responseHandler.setListener(this);
            responseHandler.setRawOutput(false);
            responseHandler.setStrict(false);
            responseHandler.setFormat("json");
            responseHandler.process(body, "/json");
        }
        finally {
            // Closed in finally so the request body is released even when sending or parsing
            // throws.
            requestBody.close();
        }
    }

    @Override
	public void processRequest(final ApiRequest request) throws ApiException3 {
        // Emits the job record the handler has just parsed as one result row.
        request.commitRow();
    }

    @Override
	public String getOperationName() {
        return null;
    }
}
