package ZenriRel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.spec.AlgorithmParameterSpec;

// A block cipher ("aes", "3des"/"tripledes") of a JCE provider with a chaining mode and padding (0 none, else PKCS#5/7).
class StandardCipherAlgorithm {

	protected final String name;
	protected final String provider;
	protected Cipher cipher = null;

	public StandardCipherAlgorithm(String name, String provider) {
		this.name = name;
		this.provider = provider;
	}

	protected String keyAlgorithm() {
		return name.equals("aes") ? "AES" : "DESede";
	}

	protected String transformation(int padding, String mode) {
		return keyAlgorithm() + "/" + mode.toUpperCase() + "/" + (padding == 0 ? "NoPadding" : "PKCS5Padding");
	}

	protected AlgorithmParameterSpec parameters(byte[] nonce, int macLength, String mode) {
		if(mode.equalsIgnoreCase("ECB") || nonce == null || nonce.length == 0) {
			return null;
		}
		return new IvParameterSpec(nonce);
	}

	public void init(byte[] key, byte[] nonce, boolean forEncryption, int macLength, int padding, String mode) throws MlKemException {
		try {
			cipher = Cipher.getInstance(transformation(padding, mode), provider);
			SecretKeySpec keySpec = new SecretKeySpec(key, keyAlgorithm());
			AlgorithmParameterSpec spec = parameters(nonce, macLength, mode);
			int opmode = forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if(spec == null) {
				cipher.init(opmode, keySpec);
			} else {
				cipher.init(opmode, keySpec, spec);
			}
		} catch(Exception ex) {
			throw new MlKemException("Could not initialize symmetric algorithm \"" + name + "\": " + ex.getMessage());
		}
	}
}
