package ZenriRel;

// The BulkJobs view: pages through the Bulk API job lists (jobs/ingest holds the V1 and V2 ingest jobs, jobs/query the V2 query jobs).
public class GetBulkJobsOperation implements ActionHandler {
	private static final String[][] COLUMNS = { { "id", "JobId" }, { "jobType", "JobType" }, { "operation", "OperationName" }, { "object", "ObjectName" },
			{ "createdById", "CreatedById" }, { "createdDate", "CreatedDate" }, { "systemModstamp", "SystemModstamp" }, { "state", "State" },
			{ "concurrencyMode", "ConcurrencyMode" }, { "contentType", "ContentType" }, { "contentUrl", "ContentUrl" }, { "apiVersion", "ApiVersion" },
			{ "lineEnding", "LineEnding" }, { "columnDelimiter", "ColumnDelimiter" }, { "externalIdFieldName", "ExternalIdFieldName" } };

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		ConfigMap settings = request.getConfig();
		StringUtils.copyInputs(request.getInputs(), settings, false);
		SalesforceSessionLogin.login(request, settings);
		ServerUrlHelper urls = SalesforceSessionLogin.getInstanceUrl(request);
		String category = request.getInputs().get("OperationCategory");
		for (String kind : new String[] { "ingest", "query" }) {
			if (!StringUtils.isNullOrEmpty(category) && !category.equalsIgnoreCase(kind)) {
				continue;
			}
			String url = urls.getDataServicesUrl().addPathSegments(new String[] { "jobs", kind }).build(false);
			while (url != null) {
				url = readPage(request, settings, url, urls.getInstanceUrlBuilder().build(false));
			}
		}
	}

	private String readPage(ApiRequest request, ConfigMap settings, String url, String instanceUrl) throws ApiException3 {
		RequestInfo info = SoapRequestFactory.newBearerRequest(request, settings, url, AbstractTask.getAccessToken(request), null, "application/json");
		String body = new JsonWriter().write(new RequestBody(info));
		JsonReader reader = new JsonReader();
		reader.setText(body);
		try {
			reader.parse();
		} catch (ApiException e) {
			throw RteExceptions.dataSourceException(e);
		}
		writeJobs(request, request.getInputs(), reader);
		String next = reader.getString("nextRecordsUrl");
		if (StringUtils.isNullOrEmpty(next) || StringUtils.toBoolean(reader.getString("done"), true)) {
			return null;
		}
		return next.startsWith("/") ? instanceUrl + next : next;
	}

	static void writeJobs(ApiRequest request, PropertyMap filters, JsonReader reader) {
		if (!reader.hasPath("/json/records")) {
			return;
		}
		reader.moveTo("/json/records");
		int count = reader.getChildCount();
		for (int i = 1; i <= count; i++) {
			reader.moveTo("/json/records/[" + i + "]");
			ConfigMap job = new ConfigMap();
			for (int c = 0; c < reader.getChildCount(); c++) {
				job.put(reader.getChildName(c), reader.getChildValue(c));
			}
			String operation = job.get("operation");
			String category = "query".equalsIgnoreCase(operation) || "queryAll".equalsIgnoreCase(operation) ? "QUERY" : "INGEST";
			String version = "Classic".equalsIgnoreCase(job.get("jobType")) ? "V1" : "V2";
			if (!matches(filters, "JobId", job.get("id")) || !matches(filters, "JobType", job.get("jobType"))
					|| !matches(filters, "BulkApiVersion", version) || !matches(filters, "OperationCategory", category)) {
				continue;
			}
			for (String[] column : COLUMNS) {
				request.put(column[1], job.get(column[0]));
			}
			request.put("BulkApiVersion", version);
			request.put("OperationCategory", category);
			request.commitRow();
		}
	}

	private static boolean matches(PropertyMap filters, String name, String value) {
		String wanted = filters.get(name);
		return StringUtils.isNullOrEmpty(wanted) || wanted.equalsIgnoreCase(value);
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
