package ZenriRel;

import java.util.Hashtable;

// Runs the SOAP describeGlobal call and hands back one row per sObject, its name under "tablename".
public class ExtensionFilter implements ActionHandler {
	private static final String RESULT_PATH = "/Envelope/Body/describeGlobalResponse/result/sobjects";

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		ConfigMap config = request.getConfig();
		SalesforceSessionLogin.login(request, config);
		BindOptions options = (BindOptions) request.getAttribute("connection");
		ClientProvider envelope = new ClientProvider(request);
		envelope.addSessionHeader(request).addCallOptions(options.get("CallOptionsClient"));
		envelope.getBody().addEmptyElement("describeGlobal").queueEntry("xmlns", envelope.getNamespace()).close();

		SoapCallInvoker call = new SoapCallInvoker(request, config, newParser(request));
		call.setRequestTarget(SalesforceSessionLogin.getInstanceUrl(request).getServerUrlBuilder().build(false));
		call.setSoapActionFor(envelope.getNamespace(), SoapCallInvoker.SoapOperation.DESCRIBE_GLOBAL);
		call.setRequestBody(envelope);
		call.execute();
	}

	static DeployRequest newParser(ApiRequest request) {
		DeployRequest parser = new DeployRequest(request);
		parser.setRecordPath(RESULT_PATH);
		Hashtable<String, String> names = new Hashtable<String, String>();
		names.put(RESULT_PATH + "/name", "tablename");
		parser.setMappings(names);
		return parser;
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
