package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

// Deflate (zip method 8) compressor; closing the stream finishes the deflate data and frees the deflater.
class DefaultCompressor implements CompressorFactory {
	public int getMethod() {
		return 8;
	}

	public OutputStream open(OutputStream target, int level) throws IOException {
		final Deflater deflater = new Deflater(Math.max(0, Math.min(9, level)), true);
		return new DeflaterOutputStream(target, deflater, 8192) {
			@Override
			public void close() throws IOException {
				try {
					finish();
					out.flush();
				} finally {
					deflater.end();
				}
			}
		};
	}
}
