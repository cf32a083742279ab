package ZenriRel;

// Names of the S/MIME content encryption algorithms and their OIDs.
final class AlgorithmOids {
	private static final String[][] NAMES = {
		{ "3DES", "1.2.840.113549.3.7" },
		{ "DES", "1.3.14.3.2.7" },
		{ "RC2", "1.2.840.113549.3.2" },
		{ "RC2CBC40", "1.2.840.113549.3.2" },
		{ "RC2CBC64", "1.2.840.113549.3.2" },
		{ "RC2CBC128", "1.2.840.113549.3.2" },
		{ "AES", "2.16.840.1.101.3.4.1.2" },
		{ "AESCBC128", "2.16.840.1.101.3.4.1.2" },
		{ "AESCBC192", "2.16.840.1.101.3.4.1.22" },
		{ "AESCBC256", "2.16.840.1.101.3.4.1.42" },
		{ "AESGCM", "2.16.840.1.101.3.4.1.6" },
		{ "AESGCM128", "2.16.840.1.101.3.4.1.6" },
		{ "AESGCM192", "2.16.840.1.101.3.4.1.26" },
		{ "AESGCM256", "2.16.840.1.101.3.4.1.46" },
	};

	private AlgorithmOids() {
	}

	static String toOid(String name) {
		for (String[] pair : NAMES) {
			if (pair[0].equalsIgnoreCase(name)) {
				return pair[1];
			}
		}
		return name;
	}

	static String toName(String oid) {
		if ("2.16.840.1.101.3.4.1.22".equals(oid) || "2.16.840.1.101.3.4.1.42".equals(oid)) {
			return "AES";
		}
		for (String[] pair : NAMES) {
			if (pair[1].equals(oid)) {
				return pair[0];
			}
		}
		return oid;
	}
}
