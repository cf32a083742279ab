/*
 * Downloads one result set of an asynchronous batch job. The job, batch and result ids from the
 * request configuration become the path segments jobId/batch/batchId/result/resultId under the
 * instance's async jobs URL. The XML request's response is routed into a CSV reader with header
 * handling off, and the reader processes what it received only after the request handler has been
 * closed.
 */
package ZenriRel;

public class BatchResultDownloadJob extends AbstractTask implements Callback {
	private ApiRequest config;

	@Override
	public void execute(ApiRequest config) throws ParseException {

		this.config = config;

		String jobId = this.config.getProperty("jobid");
		String batchId = this.config.getProperty("batchid");
		String resultId = this.config.getProperty("resultid");

		String dstFile = SalesforceSessionLogin.getInstanceUrl(this.config).getAsyncJobsUrl().addPathSegments(new String[] {
				jobId, "batch", batchId, "result", resultId
			}).build(false);

		CsvResultReader parser = new CsvResultReader(config);
		parser.setHeader(false);

		CsvResultReader adapter = parser;

		RequestInfo ri = SoapRequestFactory.newXmlRequest(this.config, dstFile);

		BaseEdiHandler copier = RequestRunner.prepare(ri, adapter);

		try {
			copier.send();

		} finally {
			// Closing sits in finally, so the handler is released even when send throws;
			// processing below is then skipped because the exception propagates.
			copier.close();
		}

		runStep(adapter);
	}

	private void runStep(CsvResultReader step) throws ParseException {

		try {
			step.process();
		} catch ( Exception ex ) {
			// Any failure while processing goes through ErrorFactory2.wrap and the result is
			// thrown, so callers only see what the wrapper produces.
			throw ErrorFactory2.wrap(ex);
		}
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
