package ZenriRel;

import java.io.ByteArrayOutputStream;

// Collects DER-encoded bytes; writeTag wraps everything collected so far into one element of that tag.
class DerSequence {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	public void writeTag(int tag) {
		byte[] content = out.toByteArray();
		out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int count = 0;
			for (int v = len; v > 0; v >>>= 8) {
				count++;
			}
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--) {
				out.write(len >>> (8 * i));
			}
		}
		out.write(content, 0, content.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
