package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Reads the record results of a Bulk API v1 batch (job/{jobid}/batch/{batchid}/result), XML or CSV: one row per record with id, success, created and errors.statusCode/errors.message.
public class BatchResultReader implements ActionHandler, ExecutableStep, RowSink {
	private ApiRequest request;
	private CsvParser parser;
	private final List<String> header = new ArrayList<String>();
	private final List<String> cells = new ArrayList<String>();

	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		this.request = request;
		String jobId = request.getAttribute("jobid");
		String batchId = request.getAttribute("batchid");
		if (Strings.isNullOrEmpty(jobId)) {
			throw MessageCatalog2.requiredAttributeError(request, "JobId");
		}
		if (Strings.isNullOrEmpty(batchId)) {
			throw MessageCatalog2.requiredAttributeError(request, "BatchId");
		}
		String url = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl()
				.addPathSegments(new String[] {jobId, "batch", batchId, "result"}).build(false);
		boolean csv = Strings.toLowerCase(Strings.valueOrDefault(request.getAttribute("contenttype"), "XML")).contains("csv");
		DeployRequest xml = new DeployRequest(request);
		xml.setRecordPath("/results/result");
		BaseEdiHandler handler = RequestRunner.prepare(SoapRequestFactory.newXmlRequest(request, url), csv ? this : xml);
		try {
			handler.send();
		} finally {
			handler.close();
		}
		if (!csv) {
			xml.complete();
		}
	}

	@Override
	public void reset() {
		parser = new CsvParser(this);
		header.clear();
		cells.clear();
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		parser.write(chars, start, length);
	}

	@Override
	public void finish() {
		parser.close();
	}

	@Override
	public void onColumnValue(String value) {
		cells.add(value);
	}

	@Override
	public void onRowEnd() {
		if (header.isEmpty()) {
			header.addAll(cells);
			cells.clear();
			return;
		}
		ConfigMap row = request.getValues();
		row.reset(null);
		for (int i = 0; i < header.size() && i < cells.size(); i++) {
			String name = header.get(i);
			String value = cells.get(i);
			if (name.equalsIgnoreCase("Error")) {
				if (!Strings.isNullOrEmpty(value)) {
					int colon = value.indexOf(':');
					row.add("errors.statusCode", colon < 0 ? value : value.substring(0, colon));
					row.add("errors.message", colon < 0 ? value : value.substring(colon + 1));
				}
			} else {
				row.add(Strings.toLowerCase(name), value);
			}
		}
		request.nextRow();
		cells.clear();
	}
}
