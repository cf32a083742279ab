package ZenriRel;

// Reads the jobInfo of the Bulk API v1 job its id input names (GetJob, job/{id}): one row with state, numberBatchesFailed, numberRecordsFailed and the rest.
class JobInfoQuery implements ActionHandler {
	@Override
	public String getOperationName() {
		return "salesforceGetJob";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		request.setAttribute("operationname", getOperationName());
		new SalesforceExecuteOperation().execute(request);
	}
}
