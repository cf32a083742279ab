package ZenriRel;

// Reads the job object of the Bulk API 2.0 job its JobId/JobType inputs name (GetJobInfoV2): one row with State, NumberRecordsProcessed and the rest.
class JobInfoHandler implements ActionHandler {
	@Override
	public String getOperationName() {
		return "salesforceGetJobInfoV2";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		request.setAttribute("operationname", getOperationName());
		new SalesforceExecuteOperation().execute(request);
	}
}
