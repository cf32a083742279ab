package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

// BZip2 (zip method 12) compressor settings; no bzip2 encoder is available, so opening it reports unsupported compression.
class BlockCompressor implements CompressorFactory {
	private final int blockSize;

	public BlockCompressor(int blockSize) {
		this.blockSize = blockSize;
	}

	public int getMethod() {
		return 12;
	}

	public OutputStream open(OutputStream target, int level) throws IOException {
		throw new IOException("Unsupported compression method: BZip2 (block size " + blockSize + ").");
	}
}
