package ZenriRel;

public class BatchResultDownloadJob extends AbstractTask implements Callback {

	@Override
	public void execute(ApiRequest config) throws ParseException {

		this.config = config;

		String jobId = this.config.getProperty("jobid");
		String batchId = this.config.getProperty("batchid");
		String resultId = this.config.getProperty("resultid");

		String dstFile = SalesforceSessionLogin.getInstanceUrl(this.config).getAsyncJobsUrl().addPathSegments(new String[] {
				jobId, "batch", batchId, "result", resultId
			}).build(false);

		CsvParser parser = new CsvParser(config);
		parser.setHeader(false);

		ParserAdapter adapter = new ParserAdapter(parser);

		RequestInfo ri = SoapRequestFactory.newXmlRequest(this.config, dstFile);

		ResultCopier copier = new ResultCopier(config, ri, adapter);

		try {
			copier.copy();

		} finally {
			copier.release();
		}

		runStep(adapter);
	}

	private void runStep(ExecutableStep step) throws ParseException {

		try {
			step.process();
		} catch ( Exception ex ) {
			throw ErrorFactory2.wrap(ex);
		}
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
