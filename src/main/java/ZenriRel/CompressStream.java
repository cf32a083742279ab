package ZenriRel;

import java.io.InputStream;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.ZlibCompressor;

// CMS CompressedData (RFC 3274, zlib) of a MIME entity, its headers included; handed on to Bouncy Castle.
class CompressStream extends ProducedInputStream {
	private final DebugLog debugLog;

	CompressStream(InputStream source, String headers, DebugLog debugLog) {
		super(source, headers);
		this.debugLog = debugLog;
	}

	@Override
	protected byte[] produce(byte[] content) throws Exception {
		byte[] out = new CMSCompressedDataGenerator().generate(new CMSProcessableByteArray(content), new ZlibCompressor()).getEncoded();
		if (debugLog != null && debugLog.isEnabled() && debugLog.getLevel() >= 2) {
			debugLog.write(2, "Compressed " + content.length + " bytes to " + out.length + " bytes", "INFO");
		}
		return out;
	}
}
