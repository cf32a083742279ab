package ZenriRel;

// Base of the OAuth calls that work from the OAuth settings alone: gathers the settings of the call and the connection, makes the call's OAuth state, handles it and builds the answer.
public abstract class RequestHandlerBase {

	public void execute(ApiRequest request) throws ApiException3 {
		OAuthState record = new OAuthState(buildRequest(request));
		handle(request, record);
		build(request, record);
	}

	protected ConfigMap buildRequest(ApiRequest request) throws ApiException3 {
		return OAuthHandlerBase.readOAuthSettings(request);
	}

	public abstract void handle(ApiRequest request, OAuthState record) throws ApiException3;

	public abstract void build(ApiRequest request, OAuthState record) throws ApiException3;
}
