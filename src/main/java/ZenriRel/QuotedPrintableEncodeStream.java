package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Quoted-printable (RFC 2045) encoding of a stream: line breaks kept, lines soft-broken at 76 characters.
class QuotedPrintableEncodeStream extends ProducedInputStream {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	QuotedPrintableEncodeStream(InputStream source) {
		super(source, "");
	}

	@Override
	protected byte[] produce(byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + content.length / 8);
		int column = 0;
		for (int i = 0; i < content.length; i++) {
			int b = content[i] & 0xFF;
			if (b == '\r' && i + 1 < content.length && content[i + 1] == '\n') {
				out.write('\r');
				out.write('\n');
				i++;
				column = 0;
				continue;
			}
			boolean lineEnd = i + 1 == content.length || content[i + 1] == '\r';
			boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
			int width = literal ? 1 : 3;
			if (column + width > 75) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				column = 0;
			}
			if (literal) {
				out.write(b);
			} else {
				out.write('=');
				out.write(HEX[b >> 4]);
				out.write(HEX[b & 0x0F]);
			}
			column += width;
		}
		return out.toByteArray();
	}
}
