package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

// PPMd (zip method 98) compressor settings; no PPMd encoder is available, so opening it reports unsupported compression.
class ModelCompressor implements CompressorFactory {
	private final int modelOrder;
	private final int subAllocSize;

	public ModelCompressor(int modelOrder, int subAllocSize) {
		this.modelOrder = modelOrder;
		this.subAllocSize = subAllocSize;
	}

	public int getMethod() {
		return 98;
	}

	public OutputStream open(OutputStream target, int level) throws IOException {
		throw new IOException("Unsupported compression method: PPMd (order " + modelOrder + ", " + subAllocSize + " MB).");
	}
}
