package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

// Strips the MIME headers that may open a body part and tells whether they declare base64 transfer encoding.
class Base64Reader {
	private static final Pattern HEADER_LINE = Pattern.compile("^[!-9;-~]+:.*");
	private static final Pattern BASE64 = Pattern.compile("(?is).*content-transfer-encoding:\\s*base64.*");

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int state = 0;
	private boolean base64Encoded = false;
	private byte[] bytes = new byte[0];
	private int offset = 0;
	private int length = 0;

	public boolean feed(byte[] data, int off, int len) {
		if (state == 2) {
			return false;
		}
		pending.write(data, off, len);
		byte[] seen = pending.toByteArray();
		setView(seen, 0, 0);
		if (state == 0) {
			int end = indexOf(seen, '\n', 0);
			if (end < 0) {
				return true;
			}
			String first = new String(seen, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
			if (!HEADER_LINE.matcher(first).matches()) {
				state = 2;
				pending.reset();
				setView(seen, 0, seen.length);
				return true;
			}
			state = 1;
		}
		for (int i = indexOf(seen, '\n', 0); i >= 0; i = indexOf(seen, '\n', i + 1)) {
			int next = i + 1;
			if (next < seen.length && seen[next] == '\r') {
				next++;
			}
			if (next < seen.length && seen[next] == '\n') {
				String headers = new String(seen, 0, i, java.nio.charset.StandardCharsets.ISO_8859_1);
				base64Encoded = BASE64.matcher(headers).matches();
				state = 2;
				pending.reset();
				setView(seen, next + 1, seen.length - next - 1);
				return true;
			}
		}
		return true;
	}

	public byte[] flush() {
		if (state != 0 || pending.size() == 0) {
			return null;
		}
		state = 2;
		byte[] rest = pending.toByteArray();
		pending.reset();
		return rest;
	}

	private void setView(byte[] b, int off, int len) {
		bytes = b;
		offset = off;
		length = len;
	}

	private static int indexOf(byte[] b, char c, int from) {
		for (int i = from; i < b.length; i++) {
			if (b[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public boolean isBase64Encoded() {
		return base64Encoded;
	}
}
