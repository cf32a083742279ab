package ZenriRel;

import java.util.Locale;

// Helpers for bulk v2 jobs: the column delimiter names the API uses, the characters they stand for, and a job's own delimiter.
public class BulkJobHelper {

    public static char toDelimiterChar(String delimiter) throws ApiException3 {
        String name = Strings.isNullOrEmpty(delimiter) ? "COMMA" : delimiter.trim().toUpperCase(Locale.ROOT);
        switch (name) {
            case "COMMA":
                return ',';
            case "TAB":
                return '\t';
            case "PIPE":
                return '|';
            case "SEMICOLON":
                return ';';
            case "CARET":
                return '^';
            case "BACKQUOTE":
                return '`';
            default:
                throw new ApiException3("BulkJob", "Unknown column delimiter: " + delimiter
                        + ". Valid values are COMMA, TAB, PIPE, SEMICOLON, CARET and BACKQUOTE.");
        }
    }

    public static String fetchDelimiter(ApiRequest request, ConfigMap settings, String jobId, String kind) throws ApiException3 {
        String url = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl()
                .addPathSegments(new String[] { "jobs", kind, jobId }).build(false);
        RequestInfo info = SoapRequestFactory.newBearerRequest(request, settings, url,
                SalesforceOperation.getSessionId(request), null, "application/json");
        SalesforceExecuteOperation.TextCollector text = new SalesforceExecuteOperation.TextCollector();
        RequestRunner.prepare(info, text).send();
        return new JsonReader(text.toString()).getString("columnDelimiter");
    }
}
