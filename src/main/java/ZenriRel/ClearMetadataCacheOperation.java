package ZenriRel;

// The coreClearMetadataCache operation (SYS_CLEARMETADATACACHE): drops what the connection has cached, or only the entry of the table given as Name.
public class ClearMetadataCacheOperation implements ActionHandler {

	@Override
	public String getOperationName() {
		return "coreClearMetadataCache";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String name = request.getInput("Name");
		ConfigParser.clearCached(((BindOptions) request.getObject("connection")).getScope(), Strings.isNullOrEmpty(name) ? null : Strings.normalizeKey(name));
		request.put("Success", "true");
		request.commitRow();
	}
}
