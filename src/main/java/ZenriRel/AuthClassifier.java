package ZenriRel;

import java.util.HashMap;
import java.util.LinkedHashMap;

// The authentication schemes of the Salesforce driver: which need a browser login and where their tokens are kept.
public class AuthClassifier implements AuthSchemeClassifier {
    @Override
    public HashMap<String, AuthScheme> getSchemes() {
        HashMap<String, AuthScheme> schemes = new LinkedHashMap<String, AuthScheme>();
        add(schemes, "Basic", false, "");
        add(schemes, "OAuth", true, "OAuthSettingsLocation");
        add(schemes, "OAuthPKCE", true, "OAuthSettingsLocation");
        add(schemes, "OAuthJWT", false, "OAuthSettingsLocation");
        add(schemes, "OAuthPassword", false, "OAuthSettingsLocation");
        add(schemes, "OAuthClient", false, "OAuthSettingsLocation");
        return schemes;
    }

    private static void add(HashMap<String, AuthScheme> schemes, String name, boolean interactive, String tokenStore) {
        schemes.put(name, new AuthScheme(name, interactive, tokenStore));
    }
}
