package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class SandboxQueryRequestTest {

    private static ConfigMap run(BindOptions options, ConfigMap inputs) throws Exception {
        ApiRequest request = new ApiRequest(new ConfigMap());
        request.setAttribute("connection", options);
        return request.execute(new SandboxQueryRequest(), inputs)[0];
    }

    @Test
    void pkceSchemeGetsAVerifierAndItsChallengeInTheSandboxAuthorizeUrl() throws Exception {
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("AuthScheme", "OAuthPKCE");
        options.setProperty("OAuthClientId", "client id");
        options.setProperty("UseSandbox", "true");
        ConfigMap inputs = new ConfigMap();
        inputs.put("State", "s1");
        ConfigMap row = run(options, inputs);

        String verifier = row.get("PKCEVerifier");
        String challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String url = row.get("url");
        assertTrue(url.startsWith("https://test.salesforce.com/services/oauth2/authorize?response_type=code&client_id=client+id"), url);
        assertTrue(url.contains("&redirect_uri=http%3A%2F%2Flocalhost%3A33333&state=s1&code_challenge=" + challenge + "&code_challenge_method=S256"), url);
    }

    @Test
    void withoutPkceTheLoginUrlHostIsUsedAndNoVerifierIsReturned() throws Exception {
        BindOptions options = new BindOptions("Salesforce");
        options.setProperty("AuthScheme", "OAuth");
        options.setProperty("OAuthClientId", "abc");
        options.setProperty("LoginURL", "https://acme.my.salesforce.com/");
        ConfigMap row = run(options, new ConfigMap());

        assertEquals("https://acme.my.salesforce.com/services/oauth2/authorize?response_type=code&client_id=abc&redirect_uri=http%3A%2F%2Flocalhost%3A33333", row.get("url"));
        assertEquals(null, row.get("PKCEVerifier"));
    }
}
