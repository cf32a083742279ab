package ZenriRel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

// The OAuth settings of one authorization call with its PKCE code verifier: the given one, or a fresh one for the OAuthPKCE scheme.
public class OAuthState {
	private final ConfigMap settings;
	private final String pkceVerifier;

	public OAuthState(ConfigMap settings) {
		this.settings = settings;
		String verifier = settings.get("pkceverifier");
		if (Strings.isEmpty(verifier) && Strings.equalsIgnoreCase(settings.get("AuthScheme"), "OAuthPKCE")) {
			byte[] random = new byte[32];
			new SecureRandom().nextBytes(random);
			verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
		}
		this.pkceVerifier = verifier;
	}

	public String get(String name) {
		return settings.get(name);
	}

	public boolean hasPkceVerifier() {
		return !Strings.isEmpty(pkceVerifier);
	}

	public String getPkceVerifier() {
		return pkceVerifier;
	}

	public String getPkceChallenge() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(pkceVerifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
