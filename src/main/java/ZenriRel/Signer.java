package ZenriRel;

import java.security.PrivateKey;
import java.security.Signature;

// Signs data, or a digest of it already taken, with the private key of a certificate.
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
        if (prehashed && includeDigestInfo && keyAlgorithm.equals("RSA")) {
            XmlWriter info = new XmlWriter();
            info.beginSequence();
            info.beginSequence();
            info.writeOid(AlgorithmNames.toOid(hashAlgorithm));
            info.writeTaggedBytes(0x05, ThreadUtil.EMPTY_BYTES);
            info.endSequence();
            info.writeBytes(data);
            info.endSequence();
            data = info.toByteArray();
        }
        Signature signature = Signature.getInstance((prehashed ? "NONE" : hash) + "with" + keyAlgorithm);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}
