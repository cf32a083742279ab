/*
 * Registry of OAuth schemes keyed by StringUtils.normalizeKey of the scheme name. create returns
 * an empty registry. registerDefaults adds nine built-in schemes that all use the same
 * settings-location name, and returns the registry so calls can be chained.
 */
package ZenriRel;

import java.util.HashMap;

public class OAuthProviders {

	private HashMap<String, OAuthScheme> providers;

	private OAuthProviders() {
		providers = new HashMap<String, OAuthScheme>();
	}

	public static OAuthProviders create() {
		return new OAuthProviders();
	}

	public OAuthProviders registerDefaults() {

		register(new OAuthScheme("OAuth", true, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuth2", true, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthClient", false, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthImplicit", true, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthJWT", false, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthPassword", false, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthPKCE", true, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthSAML1", false, "OAuthSettingsLocation"));
		register(new OAuthScheme("OAuthSAML2", false, "OAuthSettingsLocation"));
	
		return this;
	}

	public void register(OAuthScheme provider) {
		// Registering a scheme whose normalised name is already present replaces the earlier
		// entry.
		providers.put(StringUtils.normalizeKey(provider.getName()), provider);
	}

	public void unregister(String name) {
		providers.remove(StringUtils.normalizeKey(name));
	}

	public HashMap<String, OAuthScheme> getProviders() {
		// Returns the backing map itself, so changes made by callers change the registry.
		return providers;
	}
}
