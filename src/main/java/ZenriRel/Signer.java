package ZenriRel;

import java.security.PrivateKey;
import java.security.Signature;

// Signs data with the private key of a certificate.
final class Signer {
    private Signer() {
    }

    static byte[] sign(Certificate2 cert, byte[] data, String hashAlgorithm, boolean prehashed, boolean includeDigestInfo, int padding) throws Exception {
        PrivateKey key = cert.getPrivateKey();
        if (key == null) {
            throw new ApiException(280, "The signing certificate has no private key.");
        }
        String keyAlgorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
        String hash = HashUtil.jcaName(hashAlgorithm).replace("-", "");
        Signature signature = Signature.getInstance((prehashed ? "NONE" : hash) + "with" + keyAlgorithm);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
