package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Passes a MIME entity (its headers, then its body) through and digests every byte with the S/MIME hash (1 SHA-1, 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512; 0 none).
class DigestStream extends InputStream {
	private final InputStream body;
	private String headers;
	private final MessageDigest digest;
	private InputStream stream;
	private byte[] result;

	DigestStream(InputStream body, String headers, int hashType) {
		this.body = body;
		this.headers = headers == null ? "" : headers;
		this.digest = hashType == 0 ? null : newDigest(hashType);
	}

	static String digestName(int hashType) {
		switch (hashType) {
		case 1: return "SHA-1";
		case 2: return "MD5";
		case 3: return "SHA-224";
		case 4: return "SHA-256";
		case 5: return "SHA-384";
		case 6: return "SHA-512";
		default: throw new ApiException(10194, "Unrecognized hash algorithm.");
		}
	}

	private static MessageDigest newDigest(int hashType) {
		try {
			return MessageDigest.getInstance(digestName(hashType));
		} catch (NoSuchAlgorithmException e) {
			throw new ApiException(e, 10194, "Unrecognized hash algorithm.");
		}
	}

	public void addHeader(String name, String value, String parameter, String parameterValue) {
		if (stream != null) {
			throw new ApiException(10195, "Headers cannot be added once the data is being read.");
		}
		String line = name + ": " + value;
		if (parameter != null && parameter.length() > 0) {
			line += "; " + parameter + "=\"" + (parameterValue == null ? "" : parameterValue) + "\"";
		}
		int end = headers.indexOf("\r\n\r\n");
		headers = end < 0 ? line + "\r\n" + headers : headers.substring(0, end + 2) + line + "\r\n" + headers.substring(end + 2);
	}

	public byte[] getDigest() {
		return result;
	}

	private InputStream stream() {
		if (stream == null) {
			stream = new SequenceInputStream(new ByteArrayInputStream(headers.getBytes(StandardCharsets.ISO_8859_1)), body);
		}
		return stream;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = stream().read(b, off, len);
		if (digest != null) {
			if (n > 0) {
				digest.update(b, off, n);
			} else if (n < 0 && result == null) {
				result = digest.digest();
			}
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		body.close();
	}
}
