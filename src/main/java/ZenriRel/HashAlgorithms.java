package ZenriRel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class HashAlgorithms {
    private HashAlgorithms() {
    }

    public static HashAlgorithm create(String algorithm) throws MlKemException {
        String jdkName;
        if (StringUtil2.nameMatches(algorithm, "SHA1")) {
            jdkName = "SHA-1";
        } else if (StringUtil2.nameMatches(algorithm, "SHA224")) {
            jdkName = "SHA-224";
        } else if (StringUtil2.nameMatches(algorithm, "SHA256")) {
            jdkName = "SHA-256";
        } else if (StringUtil2.nameMatches(algorithm, "SHA384")) {
            jdkName = "SHA-384";
        } else if (StringUtil2.nameMatches(algorithm, "SHA512")) {
            jdkName = "SHA-512";
        } else if (StringUtil2.nameMatches(algorithm, "MD5")) {
            jdkName = "MD5";
        } else {
            throw new MlKemException("Hash algorithm " + algorithm + " is not supported.");
        }
        try {
            return new HashAlgorithm(MessageDigest.getInstance(jdkName));
        } catch (NoSuchAlgorithmException e) {
            throw new MlKemException("Hash algorithm " + algorithm + " is not available: " + e.getMessage());
        }
    }

    public static int getHashSize(HashAlgorithm hash) {
        return hash.getDigestLength() * 8;
    }

    public static byte[] getHash(HashAlgorithm hash) {
        return hash.getBuffer();
    }
}
