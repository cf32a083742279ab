package ZenriRel;

// Names of the hash algorithms and their OIDs.
final class AlgorithmNames {
    private static final String[][] NAMES = {
        { "sha1", "1.3.14.3.2.26" },
        { "md5", "1.2.840.113549.2.5" },
        { "sha224", "2.16.840.1.101.3.4.2.4" },
        { "sha256", "2.16.840.1.101.3.4.2.1" },
        { "sha384", "2.16.840.1.101.3.4.2.2" },
        { "sha512", "2.16.840.1.101.3.4.2.3" },
    };

    private AlgorithmNames() {
    }

    static String toOid(String name) {
        String key = name.replace("-", "").toLowerCase();
        for (String[] pair : NAMES) {
            if (pair[0].equals(key)) {
                return pair[1];
            }
        }
        throw new ApiException(446, "Unsupported hash algorithm: " + name);
    }

    static String fromOid(String oid) {
        for (String[] pair : NAMES) {
            if (pair[1].equals(oid)) {
                return pair[0];
            }
        }
        throw new ApiException(446, "Unsupported hash algorithm OID: " + oid);
    }
}
