package ZenriRel;

import javax.crypto.spec.GCMParameterSpec;
import java.security.spec.AlgorithmParameterSpec;

// AES in an authenticated mode ("aes-gcm"/"aesgcm" or "aes-ccm") of a JCE provider; the MAC length is in bytes.
class AuthenticatedCipherAlgorithm extends StandardCipherAlgorithm {

	public AuthenticatedCipherAlgorithm(String name, String provider) {
		super(name, provider);
	}

	@Override
	protected String keyAlgorithm() {
		return "AES";
	}

	@Override
	protected String transformation(int padding, String mode) {
		return name.equals("aes-ccm") ? "AES/CCM/NoPadding" : "AES/GCM/NoPadding";
	}

	@Override
	protected AlgorithmParameterSpec parameters(byte[] nonce, int macLength, String mode) {
		return new GCMParameterSpec(macLength * 8, nonce);
	}
}
