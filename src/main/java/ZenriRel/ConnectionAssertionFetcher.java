package ZenriRel;

// The SAML assertion a connection already holds: the response kept in its session store from an earlier sign-in, or null.
public class ConnectionAssertionFetcher implements AssertionProvider {
	private final BindOptions connection;

	public ConnectionAssertionFetcher(BindOptions connection) {
		this.connection = connection;
	}

	@Override
	public String getAssertion(ApiRequest request) throws ApiException3 {
		Object saved = connection.getSessionStore().get("OKTA_SAML_RESPONSE");
		return saved == null || Strings.isNullOrEmpty(saved.toString()) ? null : saved.toString();
	}
}
