package ZenriRel;

// Lists the batches of a Bulk API v1 job (job/{jobid}/batch): one row per batchInfo with its id, state and record counts.
public class JobStatusReader implements ActionHandler {
	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String jobId = request.getAttribute("jobid");
		if (Strings.isNullOrEmpty(jobId)) {
			throw MessageCatalog2.requiredAttributeError(request, "JobId");
		}
		String url = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl()
				.addPathSegments(new String[] {jobId, "batch"}).build(false);
		DeployRequest response = new DeployRequest(request);
		response.setRecordPath("/batchInfoList/batchInfo");
		BaseEdiHandler handler = RequestRunner.prepare(SoapRequestFactory.newXmlRequest(request, url), response);
		try {
			handler.send();
		} finally {
			handler.close();
		}
		response.complete();
	}
}
