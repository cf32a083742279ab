package ZenriRel;

// Lists the result ids of a Bulk API v1 query batch (job/{jobid}/batch/{batchid}/result, a result-list): one row per id, in its result value.
class BatchResultsQuery implements ActionHandler {
	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String jobId = request.getParameter("jobid");
		String batchId = request.getParameter("batchid");
		if (Strings.isNullOrEmpty(jobId)) {
			throw MessageCatalog2.requiredAttributeError(request, "JobId");
		}
		if (Strings.isNullOrEmpty(batchId)) {
			throw MessageCatalog2.requiredAttributeError(request, "BatchId");
		}
		String url = SalesforceSessionLogin.getInstanceUrl(request).getAsyncJobsUrl()
				.addPathSegments(new String[] {jobId, "batch", batchId, "result"}).build(false);
		ResponseFields fields = new ResponseFields(new String[] {"result"});
		BaseEdiHandler handler = RequestRunner.prepare(SoapRequestFactory.newXmlRequest(request, url), fields);
		try {
			handler.send();
		} finally {
			handler.close();
		}
		for (String resultId : fields.getValues("result")) {
			request.put("result", resultId);
			request.commitRow();
		}
	}
}
