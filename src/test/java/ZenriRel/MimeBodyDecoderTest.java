package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Deflater;
import org.junit.jupiter.api.Test;

class MimeBodyDecoderTest {
	private static final String TEXT = "Hello from a compressed S/MIME part.\r\nSecond line.";

	private static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			body.writeBytes(p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int n = body.size();
		if (n < 128) {
			out.write(n);
		} else {
			out.write(0x82);
			out.write(n >> 8);
			out.write(n);
		}
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	private static byte[] compressedData() {
		Deflater deflater = new Deflater();
		deflater.setInput(TEXT.getBytes(StandardCharsets.US_ASCII));
		deflater.finish();
		byte[] buf = new byte[512];
		byte[] zlib = Arrays.copyOf(buf, deflater.deflate(buf));
		byte[] oidCompressed = {0x06, 0x0B, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x10, 0x01, 0x09};
		byte[] oidZlib = {0x06, 0x0B, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x10, 0x03, 0x08};
		byte[] oidData = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01};
		byte[] encap = tlv(0x30, oidData, tlv(0xA0, tlv(0x04, zlib)));
		byte[] compressed = tlv(0x30, new byte[] {0x02, 0x01, 0x00}, tlv(0x30, oidZlib), encap);
		return tlv(0x30, oidCompressed, tlv(0xA0, compressed));
	}

	private static final class Collector implements DataSink {
		final ByteArrayOutputStream text = new ByteArrayOutputStream();

		public void writeText(byte[] data, int offset, int length, boolean last) {
			text.write(data, offset, length);
		}

		public void writeBinary(byte[] data, int offset, int length, boolean last) {
			throw new AssertionError("text mode expected");
		}
	}

	private static byte[] mimeBody(byte[] der) {
		String body = "Content-Type: application/pkcs7-mime; smime-type=compressed-data\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(der) + "\r\n";
		return body.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void decodesBase64CompressedDataFedInSmallPieces() {
		byte[] body = mimeBody(compressedData());
		Collector sink = new Collector();
		MimeBodyDecoder decoder = new MimeBodyDecoder(sink, "Content-Type: application/pkcs7-mime", true);
		for (int i = 0; i < body.length; i += 7) {
			decoder.feed(body, i, Math.min(7, body.length - i));
		}
		decoder.finish();
		assertEquals(TEXT, new String(sink.text.toByteArray(), StandardCharsets.US_ASCII));
	}

	@Test
	void truncatedStructureIsMissingData() {
		byte[] der = compressedData();
		byte[] body = mimeBody(Arrays.copyOf(der, der.length - 5));
		MimeBodyDecoder decoder = new MimeBodyDecoder(new Collector(), "", true);
		decoder.feed(body, 0, body.length);
		MimeException e = assertThrows(MimeException.class, decoder::finish);
		assertEquals(447, e.getErrorCode());
	}
}
