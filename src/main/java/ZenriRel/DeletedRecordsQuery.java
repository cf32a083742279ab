package ZenriRel;

// Lists the deleted records of the queried object through the SOAP queryAll call, selecting the given columns (the id and the time-check column).
public class DeletedRecordsQuery implements ActionHandler {
	private String selectColumns = "Id";

	public void setSelectColumns(String columns) {
		this.selectColumns = columns;
	}

	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		SelectQuery query = (SelectQuery) request.getObject("query");
		ClientProvider envelope = new ClientProvider(request);
		envelope.addSessionHeader(request);
		envelope.getBody().addEmptyElement("queryAll").queueEntry("xmlns", envelope.getNamespace())
				.addTypedElement("queryString", "SELECT " + selectColumns + " FROM " + query.getTableName() + " WHERE IsDeleted = true")
				.close();
		DeployRequest response = new DeployRequest(request);
		response.setRecordPath("/Envelope/Body/queryAllResponse/result/records");
		SoapCallInvoker call = new SoapCallInvoker(request, response);
		call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
		call.setSoapActionFor(envelope.getNamespace(), SoapCallInvoker.SoapOperation.QUERY_ALL);
		call.setRequestBody(envelope);
		call.execute();
	}
}
