package ZenriRel;

// Uploads the CSV stream held in "stream:content" to a Bulk API 2.0 job's ContentUrl (UploadJobDataV2), giving a row with Uploaded.
class BulkUploadCommand implements ActionHandler {
	@Override
	public String getOperationName() {
		return "salesforceUploadJobDataV2";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		request.setAttribute("content", request.getObject("stream:content"));
		request.setAttribute("operationname", getOperationName());
		new SalesforceExecuteOperation().execute(request);
	}
}
