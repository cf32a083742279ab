/*
 * Runs a deployment status check as a metadata call, configured from the given request config.
 * execute prepares the shared client provider with a session header and call options, then builds
 * a DeployRequest with this task as its listener. The deployDetails setting chooses the response
 * layout: either per-component rows drawn from the detail elements of checkDeployStatusResponse,
 * or the top-level result of four response kinds. A MetadataRunner then sends the request to the
 * instance API URL. processRequest only clears the config it receives.
 */
package ZenriRel;

import java.util.Hashtable;

public class DeployStatusTask extends AbstractTask implements Callback, Listener {

	/**
	 * Shared with the runner: it receives the session header and call options here, then supplies
	 * the namespace for the SOAP action and is handed to the runner itself.
	 */
	private final ClientProvider clientProvider;
	private final MetadataRunner.RunnerListener runnerListener;

	public DeployStatusTask(ClientProvider clientProvider, MetadataRunner.RunnerListener runnerListener) {
		this.clientProvider = clientProvider;
		this.runnerListener = runnerListener;
	}

	@Override
	public void execute(ApiRequest config) throws ParseException {

		// The config must hold a ConnectionContext under "connection"; if the entry is absent the
		// cast yields null and getOption throws a NullPointerException.
		ConnectionContext connectionContext = (ConnectionContext) config.get("connection");

		// The provider is set up with the session header and client call options before it is
		// handed to the runner below.
		clientProvider
				.addSessionHeader(config)
				.addCallOptions(connectionContext.getOption("CallOptionsClient"))
		;

		// The API URL built from the session's instance URL becomes the runner's request target.
		String fakeUrl = SalesforceSessionLogin.getInstanceUrl(config).getApiUrlBuilder().build(false);

		DeployRequest request = new DeployRequest(config);
		// Responses report back to this task, which implements Listener.
		request.setListener(this);
		// The flag is parsed with false passed as the default, so a missing "deployDetails" takes
		// the summary branch; "true" selects the per-component layout.
		boolean details = StringUtils.toBoolean(config.getString("deployDetails"), false);

		String[] paths;

		if (details) {
			// Maps each XML element path in the status response to the output column name it
			// fills.
			Hashtable keys = new Hashtable();

			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/runTestResult/totalTime", "TotalTime");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/runTestResult/numTestsRun", "NumTestsRun");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/runTestResult/numFailures", "NumFailures");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/changed", "ComponentFailures_changed");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/componentType", "ComponentFailures_componentType");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/created", "ComponentFailures_created");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/createdDate", "ComponentFailures_createdDate");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/deleted", "ComponentFailures_deleted");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/fileName", "ComponentFailures_fileName");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/fullName", "ComponentFailures_fullName");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/problem", "ComponentFailures_problem");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/problemType", "ComponentFailures_problemType");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/success", "ComponentFailures_success");


			// The successes group mirrors the failures group, but has an id key where failures
			// have problem and problemType.
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/changed", "ComponentSuccesses_changed");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/componentType", "ComponentSuccesses_componentType");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/created", "ComponentSuccesses_created");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/createdDate", "ComponentSuccesses_createdDate");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/deleted/", "ComponentSuccesses_deleted");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/fileName", "ComponentSuccesses_fileName");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/fullName", "ComponentSuccesses_fullName");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/id", "ComponentSuccesses_id");
			keys.put("/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/success", "ComponentSuccesses_success");

			request.setMappings(keys);
			// The two component list elements are the parents of every component key mapped above.
			paths = new String[2];
			paths[0] = "/Envelope/Body/checkDeployStatusResponse/result/details/componentFailures/";
			paths[1] = "/Envelope/Body/checkDeployStatusResponse/result/details/componentSuccesses/";
			request.setPaths(StringUtils.toList(paths));

		} else {
			// No mappings are set here; details are switched on and any of the four response
			// result elements is read.
			request.setIncludeDetails(true);
			paths = new String[4];
			paths[0] = "/Envelope/Body/retrieveResponse/result";
			paths[1] = "/Envelope/Body/checkRetrieveStatusResponse/result";
			paths[2] = "/Envelope/Body/deployResponse/result";
			paths[3] = "/Envelope/Body/checkDeployStatusResponse/result";
			request.setPaths(StringUtils.toList(paths));
		}

		// Target, SOAP action and provider are all set on the runner before execute sends the
		// request.
		MetadataRunner runner = new MetadataRunner(config, request);
		runner.setRequestTarget(fakeUrl);
		runner.setSoapActionFor(clientProvider.getNamespace(), runnerListener);
		runner.setClientProvider(clientProvider);
		runner.execute();
	}

	@Override
	public void processRequest(ApiRequest aConfig) throws ParseException {
		// Only clears the passed config.
		aConfig.clear();
	}

	@Override
	public String getOperationName() {
		return null;
	}
}
