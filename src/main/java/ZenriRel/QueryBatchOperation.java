package ZenriRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The QueryBatch procedure: runs a query as a Bulk API (v1) query job, optionally PK-chunked, and returns the rows of every completed batch.
public class QueryBatchOperation implements ActionHandler {
	private static final String NS = "http://www.force.com/2009/06/asyncapi/dataload";
	private static final Pattern FROM = Pattern.compile("\\bFROM\\s+([A-Za-z0-9_]+)", Pattern.CASE_INSENSITIVE);

	private ApiRequest request;
	private UrlBuilder jobsUrl;

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		this.request = request;
		ConfigMap settings = request.getConfig();
		StringUtils.copyInputs(request.getInputs(), settings, false);
		SalesforceSessionLogin.login(request, settings);
		jobsUrl = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl();
		BindOptions options = (BindOptions) request.getAttribute("connection");
		boolean skipErrors = StringUtils.toBoolean(settings.get("SkipErrors"), false);

		String jobId = settings.get("JobId");
		String batchId = settings.get("BatchId");
		if (!StringUtils.isNullOrEmpty(jobId) || !StringUtils.isNullOrEmpty(batchId)) {
			if (StringUtils.isNullOrEmpty(jobId)) {
				throw MessageCatalog2.requiredAttributeError(request, "JobId");
			}
			if (StringUtils.isNullOrEmpty(batchId)) {
				throw MessageCatalog2.requiredAttributeError(request, "BatchId");
			}
			writeResults(jobId, batchId);
			return;
		}

		String query = settings.get("Query");
		if (StringUtils.isNullOrEmpty(query)) {
			throw MessageCatalog2.requiredAttributeError(request, "Query");
		}
		String concurrencyMode = StringUtils.defaultIfEmpty(settings.get("ConcurrencyMode"), "Parallel");
		if (!concurrencyMode.equalsIgnoreCase("Parallel") && !concurrencyMode.equalsIgnoreCase("Serial")) {
			throw MessageCatalog2.queryError(request, "ConcurrencyMode must be Parallel or Serial.");
		}
		int chunkSize = StringUtils.toInt(settings.get("ChunkSize"), 30000);
		if (chunkSize > 250000) {
			throw MessageCatalog2.queryError(request, "The maximum ChunkSize is 250000.");
		}

		RequestInfo create = SoapRequestFactory.newXmlRequest(request, jobsUrl.copy().build(false), "application/xml; charset=UTF-8", null,
				chunkSize > 0 ? String.valueOf(chunkSize) : null);
		jobId = firstValue(send(create, jobRequest(objectName(query), concurrencyMode)), "jobInfo", "id");

		RequestInfo add = SoapRequestFactory.newXmlRequest(request, url(jobId, "batch"), "text/csv; charset=UTF-8");
		firstValue(send(add, query), "batchInfo", "id");
		send(SoapRequestFactory.newXmlRequest(request, url(jobId)), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + NS + "\"><state>Closed</state></jobInfo>");

		int waitTime = 1000;
		List<Map<String, String>> batches;
		while (true) {
			batches = records(send(SoapRequestFactory.newXmlRequest(request, url(jobId, "batch")), null), "batchInfo");
			if (isFinished(batches)) {
				break;
			}
			if (StringUtils.isNullOrEmpty(options.get("HttpTestFile"))) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw RteExceptions.dataSourceException(e);
				}
				waitTime = Math.min(waitTime * 2, 30000);
			}
		}
		for (Map<String, String> batch : batches) {
			String state = batch.get("state");
			if ("Failed".equalsIgnoreCase(state) && !skipErrors) {
				throw ExceptionFactory.operationFailed(StringUtils.ifEmpty(batch.get("stateMessage"), "Batch " + batch.get("id") + " failed."));
			}
			if ("Completed".equalsIgnoreCase(state)) {
				writeResults(jobId, batch.get("id"));
			}
		}
	}

	private void writeResults(String jobId, String batchId) throws ApiException3 {
		List<String> resultIds = new ArrayList<String>();
		for (Map<String, String> result : records(send(SoapRequestFactory.newXmlRequest(request, url(jobId, "batch", batchId, "result")), null), "result-list")) {
			resultIds.addAll(result.values());
		}
		for (String resultId : resultIds) {
			String csv = send(SoapRequestFactory.newXmlRequest(request, url(jobId, "batch", batchId, "result", resultId)), null);
			writeRows(request, jobId, batchId, csv);
		}
	}

	static void writeRows(ApiRequest request, String jobId, String batchId, String csv) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		CsvParser parser = new CsvParser(new RowSink() {
			public void onColumnValue(String value) {
				row.add(value);
			}

			public void onRowEnd() {
				rows.add(new ArrayList<String>(row));
				row.clear();
			}
		});
		char[] chars = csv.toCharArray();
		parser.write(chars, 0, chars.length);
		parser.close();
		if (rows.isEmpty()) {
			return;
		}
		List<String> header = rows.get(0);
		for (List<String> values : rows.subList(1, rows.size())) {
			request.put("QueryJobId", jobId);
			request.put("QueryBatchId", batchId);
			for (int i = 0; i < header.size() && i < values.size(); i++) {
				request.put(header.get(i), values.get(i));
			}
			request.commitRow();
		}
	}

	static boolean isFinished(List<Map<String, String>> batches) {
		for (Map<String, String> batch : batches) {
			String state = batch.get("state");
			if ("Queued".equalsIgnoreCase(state) || "InProgress".equalsIgnoreCase(state)) {
				return false;
			}
		}
		return !batches.isEmpty();
	}

	static String objectName(String query) throws ApiException3 {
		Matcher m = FROM.matcher(query);
		if (!m.find()) {
			throw MessageCatalog2.sqlException("The query has no FROM clause: {0}", query);
		}
		return m.group(1);
	}

	static String jobRequest(String objectName, String concurrencyMode) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + NS + "\"><operation>query</operation><object>" + objectName
				+ "</object><concurrencyMode>" + concurrencyMode + "</concurrencyMode><contentType>CSV</contentType></jobInfo>";
	}

	private String url(String... segments) {
		return jobsUrl.copy().addPathSegments(segments).build(false);
	}

	private static String send(RequestInfo info, String body) throws ApiException3 {
		RequestBody request = new RequestBody(info);
		try {
			request.setBody(body);
			return new JsonWriter().write(request);
		} finally {
			request.close();
		}
	}

	private static String firstValue(String xml, String element, String name) throws ApiException3 {
		List<Map<String, String>> found = records(xml, element);
		String value = found.isEmpty() ? null : found.get(0).get(name);
		if (StringUtils.isNullOrEmpty(value)) {
			String message = found.isEmpty() ? null : found.get(0).get("exceptionMessage");
			throw MessageCatalog2.dataSourceException("The Bulk API returned no {0} {1}. {2}", element, name, StringUtils.defaultIfNull(message, xml));
		}
		return value;
	}

	static List<Map<String, String>> records(String xml, String element) throws ApiException3 {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagNameNS("*", element);
			for (int i = 0; i < nodes.getLength(); i++) {
				Map<String, String> record = new LinkedHashMap<String, String>();
				int n = 0;
				for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element) {
						String key = child.getLocalName();
						record.put(record.containsKey(key) ? key + "#" + (++n) : key, child.getTextContent());
					}
				}
				records.add(record);
			}
		} catch (Exception e) {
			throw RteExceptions.dataSourceException(e);
		}
		return records;
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
