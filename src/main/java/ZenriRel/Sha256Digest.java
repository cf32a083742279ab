/*
 * A keyed hash set up with the "SHA256" algorithm name; the no-argument form passes a null key.
 */
package ZenriRel;

public class Sha256Digest extends KeyedHmac {
    public Sha256Digest() throws MlKemException {
        this(null);
    }

    public Sha256Digest(byte[] secretKey) throws MlKemException {
        super("SHA256", secretKey);
    }
}
