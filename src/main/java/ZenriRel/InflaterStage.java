package ZenriRel;

import java.util.ArrayDeque;
import java.util.Deque;

// Walks a BER-encoded CMS CompressedData structure as it arrives and passes the compressed content octets on.
class InflaterStage {
	private final ByteReceiver out;
	private final Deque<Long> ends = new ArrayDeque<Long>();
	private long position = 0;
	boolean done = false;

	InflaterStage(ByteReceiver out) {
		this.out = out;
	}

	public int inflate(byte[] data, int offset) {
		int i = offset;
		while (!done) {
			while (!ends.isEmpty() && ends.peek() == position) {
				ends.pop();
				done = ends.isEmpty();
			}
			if (done || data.length - i < 2) {
				break;
			}
			int tag = data[i] & 0xFF;
			int header = 1;
			if ((tag & 0x1F) == 0x1F) {
				while (i + header < data.length && (data[i + header] & 0x80) != 0) {
					header++;
				}
				header++;
			}
			if (i + header >= data.length) {
				break;
			}
			int first = data[i + header] & 0xFF;
			header++;
			long length;
			if (first == 0x80) {
				length = -1;
			} else if (first < 0x80) {
				length = first;
			} else {
				int count = first & 0x7F;
				if (count > 7) {
					throw new ApiException(10501, "Bad length in compressed data.");
				}
				if (i + header + count > data.length) {
					break;
				}
				length = 0;
				for (int k = 0; k < count; k++) {
					length = (length << 8) | (data[i + header + k] & 0xFF);
				}
				header += count;
			}
			if (tag == 0 && length == 0) {
				if (ends.isEmpty() || ends.peek() != -1L) {
					throw new ApiException(10501, "Unexpected end of contents in compressed data.");
				}
				ends.pop();
				i += header;
				position += header;
				done = ends.isEmpty();
				continue;
			}
			if ((tag & 0x20) != 0) {
				ends.push(length < 0 ? -1L : position + header + length);
				i += header;
				position += header;
				continue;
			}
			if (length < 0 || i + header + length > data.length) {
				break;
			}
			if (tag == 0x04) {
				out.write(data, i + header, (int) length);
			}
			i += header + (int) length;
			position += header + length;
			done = ends.isEmpty();
		}
		return i - offset;
	}
}
