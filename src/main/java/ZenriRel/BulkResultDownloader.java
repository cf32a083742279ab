/*
 * Downloads the result CSV of a bulk ingest job and streams it into the context's output. execute
 * reads the job id, delimiter name and result type from the shared context and builds a bearer GET
 * for jobs/ingest/{jobId}/{segment}. It resolves the delimiter, then pipes the response through a
 * CsvParser into a BulkResultWriter.
 */
package ZenriRel;

class BulkResultDownloader implements ActionHandler {

	private final BulkResultContext cx;	

	protected BulkResultDownloader(BulkResultContext _context) {
		cx = _context;
	}



	@Override
	public void execute(ApiRequest ac) throws ApiException3 {
		ApiRequest ic = cx.getRequest();
		String jobId = cx.getJobId();
		String uploadId = cx.getColumnDelimiter();
		BulkResultType type = cx.getResultType();
		
		ConfigMap propertySet = SalesforceOperation.createSessionContext(ic);
		
		RequestInfo request = SoapRequestFactory.newBearerRequest(
				ic, propertySet,
				buildResultsUrl(ic, jobId, type),
				SalesforceOperation.getSessionId(ic), "application/json; charset=UTF-8", "text/csv");

		// With no delimiter in the context, it is looked up for the job itself, and the output is
		// given the same value the parser splits on.
		if (Strings.isNullOrEmpty(uploadId)) {
			uploadId = BulkJobHelper.fetchDelimiter(ic, propertySet, cx.getJobId(), "ingest");
		}
		char separator_ = BulkJobHelper.toDelimiterChar(uploadId);

		cx.getOutput().setDelimiter(uploadId);
		
		BulkResultWriter tup = new BulkResultWriter(cx.getOutput(), jobId, type);
		CsvParser copier = new CsvParser(tup, separator_);
		RequestExecutor c = RequestExecutor.create(ic, request, copier);
		c.execute();

		// The writer holds any error raised while handling rows, and it is rethrown here only
		// after the whole response has been read.
		if (tup.getError() != null) {
			throw tup.getError();
		}
	}

	@Override
	public String getOperationName() {
		return "";
	}


	
	private static String buildResultsUrl(ApiRequest cx, String str, BulkResultType type)
		throws ApiException3
	{
		return
			SalesforceSessionLogin.getInstanceUrl(cx)
			.getDataServicesUrl()
			.addPathSegments(new String[] { "jobs", "ingest", str, resultsSegment(type) })
			.build(false);
	}

	/**
	 * SUCCESSFUL maps to successfulResults and FAILED to failedResults; any other type, including
	 * null, maps to unprocessedRecords.
	 */
	private static String resultsSegment(BulkResultType value)
	{
		return
			value == BulkResultType.SUCCESSFUL ? "successfulResults" :
			value == BulkResultType.FAILED ?     "failedResults" :
			"unprocessedRecords";
	}
	
}
