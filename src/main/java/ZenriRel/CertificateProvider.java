/*
 * Declares a key-store style provider: importing a key store, looking up key entries, certificates
 * and chains by a string, reading keys, signing data and adding certificates.
 */
package ZenriRel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

interface CertificateProvider {
	public Certificate[] getCertificateChain(String s);

	public void importKeyStore(KeyStoreInput s) throws Exception;

	public KeyEntry getKeyEntry(String s);

	public KeyEntry getKeyEntryBytes(String s, byte[] b);

	public KeyEntry getKeyEntryByPassword(String s1, String s2);

	public CertificateEntry[] getCertificates(String s);

	public X509Certificate getRootCertificate();

	public int getEntryCount();

	public String resolveAlias(String alias);

	public boolean containsAlias(String s);

	public String getKeyPassword(String s);

	public PrivateKey getPrivateKey(String s);

	/**
	 * Returns the signature as a String rather than bytes, in a text form left to the
	 * implementation.
	 */
	public String signData(String s, byte[] b);

	public PublicKey getPublicKey(String s, byte[] b);

	public void setKeyEntry(int i, byte[] b, String s);

	public void addCertificate(X509Certificate c);

	public Hashtable getAttributes();

}
