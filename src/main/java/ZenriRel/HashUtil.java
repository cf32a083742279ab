package ZenriRel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Hashes bytes with a hash algorithm named like sha1, SHA-256 or md5.
final class HashUtil {
    private HashUtil() {
    }

    static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(jcaName(algorithm)).digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new ApiException(446, "Unsupported hash algorithm: " + algorithm);
        }
    }

    static String jcaName(String algorithm) {
        String key = algorithm.replace("-", "").toUpperCase();
        return key.startsWith("SHA") ? "SHA-" + key.substring(3) : key;
    }
}
