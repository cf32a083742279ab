/*
 * Picks a cipher algorithm by name, case-insensitively, on the BCFIPS provider: a standard one for
 * aes, 3des or tripledes, and an authenticated one for aes-gcm, aesgcm or aes-ccm. Any other name
 * throws; otherwise the key, nonce and settings go to init.
 */
package ZenriRel;

public class SymmetricCipherSetup extends SymmetricCipherBase {

	@Override
	public void initCipher(String name, byte[] key,  byte[] nonce, boolean forEncryption, int macLength, int padding,
		      String mode) throws MlKemException {
		String lowercaseName = name.toLowerCase();
		if(lowercaseName.equals("aes") || lowercaseName.equals("3des") || lowercaseName.equals("tripledes")) {
			algorithm = new StandardCipherAlgorithm(lowercaseName, "BCFIPS");
		} else if(lowercaseName.equals("aes-gcm") || lowercaseName.equals("aesgcm") || lowercaseName.equals("aes-ccm")) {
			algorithm = new AuthenticatedCipherAlgorithm(lowercaseName, "BCFIPS");
		} else {
			throw new MlKemException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
		}
		init(key, nonce, forEncryption, macLength, padding, mode);
	}
}
