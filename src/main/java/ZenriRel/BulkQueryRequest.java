package ZenriRel;

// Reads one page of the result locators of a bulk v2 query job; the label holds the locator of the next page.
class BulkQueryRequest implements ExecutableStep {

    private final ApiRequest request;
    private final String jobsUrl;
    private final String jobId;
    private final String locator;
    private final StringBuilder body = new StringBuilder();

    public BulkQueryRequest(ApiRequest request, String jobsUrl, String jobId, String locator) {
        this.request = request;
        this.jobsUrl = jobsUrl;
        this.jobId = jobId;
        this.locator = locator;
    }

    public ValueList send() throws ApiException3 {
        UrlBuilder url = new UrlBuilder(jobsUrl).addPathSegments(new String[] { jobId, "resultPages" });
        if (!Strings.isEmpty(locator)) {
            url.addQuery("locator", Strings.encode(locator));
        }
        RequestInfo requestInfo = SoapRequestFactory.newUncompressedBearerRequest(request, request.getConfig(), url.build(false),
            SalesforceOperation.getSessionId(request), "application/json", "application/json");
        RequestRunner.prepare(requestInfo, this).send();

        JsonReader reader = new JsonReader(body.toString());
        ValueList result = new ValueList();
        String linkKey = "resultUrl";
        reader.moveTo("/json/resultPages");
        if (reader.getChildCount() == 0) {
            reader.moveTo("/json/resultChunks");
            linkKey = "resultLink";
        }
        for (int i = 0; i < reader.getChildCount(); i++) {
            String page = reader.getChildValue(i);
            result.add(locatorJson(new JsonReader(page).getString(linkKey)));
        }
        result.setLabel(locatorJson(reader.getString("nextRecordsUrl")));
        return result;
    }

    private static String locatorJson(String url) {
        String value = locatorOf(url);
        if (Strings.isEmpty(value)) {
            return null;
        }
        JsonBuilder json = new JsonBuilder();
        json.put("/json/locator", value, JsonOption.STANDARD);
        return json.toString();
    }

    private static String locatorOf(String url) {
        if (Strings.isEmpty(url)) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.startsWith("locator=")) {
                return java.net.URLDecoder.decode(pair.substring(8), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    @Override
    public void reset() {
        body.setLength(0);
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        body.append(chars, start, length);
    }

    @Override
    public void finish() {
    }
}
