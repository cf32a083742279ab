package ZenriRel;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Zlib (RFC 1950) decompression handed on to java.util.zip.Inflater.
class ZlibDecoder {
	private final Inflater inflater = new Inflater();

	public void setInput(byte[] data, int offset, int length) {
		inflater.setInput(data, offset, length);
	}

	public int inflate(byte[] out, int offset, int length) {
		try {
			return inflater.inflate(out, offset, length);
		} catch (DataFormatException e) {
			throw new ApiException(e, 10501, "Bad compressed data: " + e.getMessage());
		}
	}

	public void end() {
		inflater.end();
	}
}
