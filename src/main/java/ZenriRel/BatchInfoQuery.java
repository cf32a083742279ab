package ZenriRel;

// Reads the batchInfo of the Bulk API v1 batch its jobid/batchid inputs name (GetBatch, job/{jobid}/batch/{batchid}): one row with id, state, stateMessage and the record counts.
class BatchInfoQuery implements ActionHandler {
	@Override
	public String getOperationName() {
		return "salesforceGetBatch";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		request.setAttribute("operationname", getOperationName());
		new SalesforceExecuteOperation().execute(request);
	}
}
