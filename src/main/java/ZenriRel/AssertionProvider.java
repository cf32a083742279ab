package ZenriRel;

// Something that hands out a SAML assertion for a Salesforce sign-in.
public interface AssertionProvider {
	String getAssertion(ApiRequest request) throws ApiException3;
}
