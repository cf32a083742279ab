package ZenriRel;

import java.security.MessageDigest;

// Hashes an input with one of the S/MIME hash algorithms (numbered as DigestStream's); the output is the raw hash.
class DigestGenerator {
	private byte[] input = new byte[0];
	private int algorithm = 1;

	public DigestGenerator(Object listener, Object owner) {
	}

	public void setInput(byte[] input) {
		this.input = input == null ? new byte[0] : input;
	}

	public void setAlgorithm(int algorithm) {
		DigestStream.digestName(algorithm);
		this.algorithm = algorithm;
	}

	public void setOutputFormat(int format) {
	}

	public byte[] getOutput() {
		try {
			return MessageDigest.getInstance(DigestStream.digestName(algorithm)).digest(input);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new ApiException(e, 10194, "Unrecognized hash algorithm.");
		}
	}
}
