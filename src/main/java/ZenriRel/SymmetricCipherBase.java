package ZenriRel;

// A symmetric cipher chosen by name in initCipher and keyed through init.
public abstract class SymmetricCipherBase {

	protected StandardCipherAlgorithm algorithm = null;

	public abstract void initCipher(String name, byte[] key, byte[] nonce, boolean forEncryption, int macLength, int padding,
		String mode) throws MlKemException;

	protected void init(byte[] key, byte[] nonce, boolean forEncryption, int macLength, int padding, String mode) throws MlKemException {
		algorithm.init(key, nonce, forEncryption, macLength, padding, mode);
	}
}
