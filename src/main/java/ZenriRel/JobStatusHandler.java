package ZenriRel;

// Closes a Bulk API 2.0 job to the state its JobId/State/JobType inputs name (CloseJobV2), giving a row with Closed.
class JobStatusHandler implements ActionHandler {
	@Override
	public String getOperationName() {
		return "salesforceCloseJobV2";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		request.setAttribute("operationname", getOperationName());
		new SalesforceExecuteOperation().execute(request);
	}
}
