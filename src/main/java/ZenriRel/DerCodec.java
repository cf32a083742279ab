package ZenriRel;

// A DER element read from bytes as they arrive: decode reads tag and length, decodeFrom the content, finishDecode ends it; valid once all is read.
abstract class DerCodec {
	int tag = -1;
	boolean valid = false;
	protected int contentEnd = 0;

	public abstract void writeTo(DerSequence output) throws ApiException;

	protected abstract int decodeFrom(byte[] bytes, int offset);

	public byte[] encode() throws ApiException {
		DerSequence output = new DerSequence();
		writeTo(output);
		return output.toByteArray();
	}

	public int decode(byte[] bytes, int offset) {
		valid = false;
		if (offset >= bytes.length) {
			return offset;
		}
		int found = bytes[offset] & 0xFF;
		if (tag >= 0 && found != tag) {
			throw new ApiException(446, "ASN.1 parse error: expected tag " + tag + " but found " + found + ".");
		}
		int p = offset + 1;
		if (p >= bytes.length) {
			return offset;
		}
		int len = bytes[p++] & 0xFF;
		if (len > 0x80) {
			int count = len & 0x7F;
			if (count > 4) {
				throw new ApiException(446, "ASN.1 parse error: length field is too long.");
			}
			if (p + count > bytes.length) {
				return offset;
			}
			len = 0;
			for (int i = 0; i < count; i++) {
				len = (len << 8) | (bytes[p++] & 0xFF);
			}
			if (len < 0) {
				throw new ApiException(446, "ASN.1 parse error: length is out of range.");
			}
		} else if (len == 0x80) {
			throw new ApiException(446, "ASN.1 parse error: indefinite length is not allowed in DER.");
		}
		if (len > bytes.length - p) {
			return offset;
		}
		tag = found;
		contentEnd = p + len;
		int next = decodeFrom(bytes, p);
		return valid ? next : offset;
	}

	protected int finishDecode(byte[] bytes, int offset) {
		valid = true;
		return contentEnd;
	}
}
