/*
 * Queries the status of an asynchronous deployment job. execute merges request parameters and
 * calls SalesforceSessionLogin.login, then requires JobId. It then builds a checkDeployStatus body
 * with includeDetails set to true and submits it to the request with this object as the callback.
 * process resets the request's values from the response and calls f on the request. The context
 * field links the two calls, so process relies on execute having run first on the same instance.
 */
package ZenriRel;

public class DeployStatusOperation implements ActionHandler, ExecuteOptions {
	private ApiRequest context;
	
	public DeployStatusOperation() {
		this.context = null;
	}
	
	@Override
	public void execute(final ApiRequest context) throws ApiException3 {
		this.context = context;
		final ConfigMap requestParams = context.a();
		StringUtils.a(context.c(), requestParams, false);
		SalesforceSessionLogin.login(context, requestParams);
		// The check comes after the login call, so a missing JobId is reported only after login
		// has been attempted.
		if (StringUtils.L(requestParams.a("JobId"))) {
			throw MessageCatalog2.requiredAttributeError(context, "JobId");
		}
		final ClientProvider envelope = ClientProvider.newMessage();
		envelope.getBody().addEmptyElement("checkDeployStatus").queueEntry("xmlns", envelope.getNamespace()).addTypedElement("asyncProcessId", requestParams.a("JobId")).addTypedElement("includeDetails", "true").close();
		requestParams.a("deployDetails", "true");
		context.a(new DeployStatusTask(envelope, MetadataRunner.RunnerListener.ENVELOPE), requestParams, this);
	}
	
	@Override
	public void process(final ConfigMap response) throws ApiException3 {
		this.context.getValues().reset(response);
		this.context.f();
	}
	
	@Override
	public String getOperationName() {
		return null;
	}
}
