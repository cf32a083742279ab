/*
 * Builds a sign-in request. buildRequest adds UseSandbox from the connection's sandbox-login
 * check. build stores the URL and any PKCE verifier in the request and then commits the row.
 * handle does nothing, and getOperationName returns null.
 */
package ZenriRel;

public class SandboxQueryRequest extends RequestHandlerBase implements ActionHandler
{
	@Override
	public void execute(ApiRequest request) throws ApiException3
	{
		super.execute(request);
	}
	
	@Override
	public String getOperationName() {return null;}

	@Override
	public void handle(ApiRequest request, OAuthState record) throws ApiException3 {}

	@Override
	protected ConfigMap buildRequest(ApiRequest request) throws ApiException3
	{
		BindOptions bindOptions = (BindOptions)request.getAttribute("connection");
		ConfigMap props = super.buildRequest(request);
		props.put("UseSandbox", Strings.fromBoolean(SalesforceConnectionHelper.isSandboxLogin(bindOptions)));
		
		return props;
	}

	/**
	 * Sets the "url" property, and the PKCE verifier when the record has one.
	 */
	@Override
	public void build(ApiRequest request, OAuthState record) throws ApiException3
	{
		request.put("url", (UrlBuilder.build(record, request, true)));

		if (record.hasPkceVerifier())
			request.put("PKCEVerifier", record.getPkceVerifier());

		// Committed after both puts so that the row includes them.
		request.commitRow();
	}		
}
