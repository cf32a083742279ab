package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Runs a SELECT as a Bulk API 2.0 query job: submits the job and waits for it, then reads its CSV results page by page (the Sforce-Locator header names the next page) into rows.
class StandardQueryExecutor implements Callback, RowSink {
	private final List<String> header = new ArrayList<String>();
	private final List<String> cells = new ArrayList<String>();
	private ApiRequest request;

	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		this.request = request;
		BindOptions connection = (BindOptions) request.getAttribute("connection");
		String jobsUrl = SalesforceSessionLogin.getInstanceUrl(request).getDataServicesUrl().addPathSegments(new String[] { "jobs", "query" }).build(false);
		String jobId = new BulkQueryJob(request, connection, null, jobsUrl).runQuery();
		String locator = null;
		do {
			UrlBuilder url = new UrlBuilder(jobsUrl).addPathSegments(new String[] { jobId, "results" });
			if (locator != null) {
				url.addQuery("locator", locator);
			}
			RequestInfo info = SoapRequestFactory.newUncompressedBearerRequest(request, request.getEndpoint(), url.build(false),
					SalesforceOperation.getSessionId(request), null, "text/csv");
			final String[] next = new String[1];
			final CsvParser csv = new CsvParser(this);
			header.clear();
			cells.clear();
			BaseEdiHandler http = new BaseEdiHandler(null, info, null, true) {
				@Override
				public void onHeader(String name, String value) {
					super.onHeader(name, value);
					if (Strings.equalsIgnoreCase(name, "Sforce-Locator")) {
						next[0] = value;
					}
				}

				@Override
				public void characters(char[] chars, int start, int length) {
					csv.write(chars, start, length);
				}
			};
			try {
				http.send();
				csv.close();
			} finally {
				http.close();
			}
			locator = Strings.isEmpty(next[0]) || Strings.equalsIgnoreCase(next[0], "null") ? null : next[0];
		} while (locator != null);
	}

	@Override
	public void onColumnValue(String value) {
		cells.add(value);
	}

	@Override
	public void onRowEnd() {
		if (header.isEmpty()) {
			header.addAll(cells);
		} else {
			for (int i = 0; i < header.size(); i++) {
				String value = i < cells.size() ? cells.get(i) : null;
				request.put(header.get(i), Strings.isEmpty(value) ? null : value);
			}
			request.commitRow();
		}
		cells.clear();
	}
}
