package ZenriRel;

// The TESTCONNECTION operation (Sys_Connect): logs in and asks Salesforce who the user is, so a bad login or an unreachable server fails here.
public class TestConnectionOperation extends AbstractTask {

	@Override
	public String getOperationName() {
		return "salesforceadoTestConnection";
	}

	@Override
	public void processRequest(ApiRequest request) throws ApiException3 {
		ConfigMap[] info = request.execute(new UserInfoLoginProcessor(), new ConfigMap());
		if (info.length == 0) {
			throw MessageCatalog2.dataSourceException("Salesforce returned no user information for this login.");
		}
		request.put("Connected", "true");
		request.put("UserName", info[0].get("UserName"));
		request.put("OrganizationId", info[0].get("OrganizationId"));
		request.put("ServerURL", info[0].get("ServerURL"));
		request.commitRow();
	}
}
