package ZenriRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Decodes GZIP- or deflate-encoded data and encodes outgoing data.
 * Decompression uses either a {@link StreamingDecompressor} or a {@link RawDecompressor}.
 */
class ResponseDecoder {

	/**
	 * true selects StreamingDecompressor and false selects RawDecompressor. Change it before
	 * setContentEncoding, which creates the decompressor.
	 */
	private boolean streaming = true;
	private RawDecompressor rawInflater = null;
	private StreamingDecompressor inflater = null;
	private MessageBuffer gzipDecoder = null;
	private MessageBuffer output = null;
	private byte[] buffer = null;
	private String contentEncoding = null;
	private InputStream currentStream = null;
	private boolean finished = false;
	private MessageBuffer deflateDecoder = null;

	/**
	 * Resets the decoder to its initial state.
	 */
	public void reset() {
		rawInflater = null;
		inflater = null;
		gzipDecoder = null;
		if (output != null) {
			output.clear();
		}
		contentEncoding = null;
		currentStream = null;
		deflateDecoder = null;
	}

	/**
	 * Returns whether streaming mode is enabled.
	 */
	public boolean isStreaming() {
		return streaming;
	}

	/**
	 * Sets whether to use {@link StreamingDecompressor} rather than
	 * {@link RawDecompressor}.
	 */
	public void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	/**
	 * Returns the content encoding (gzip or deflate).
	 */
	public String getContentEncoding() {
		return contentEncoding;
	}

	/**
	 * Sets the content encoding and initializes the appropriate decompression
	 * pipeline. Recognized values: "gzip" or "deflate".
	 */
	public void setContentEncoding(String encoding) {
		// Other encodings are ignored and leave the previous state in place. A null encoding
		// throws NullPointerException.
		if (encoding.equals("gzip") || encoding.equals("deflate")) {
			gzipDecoder = encoding.equals("gzip") ? new MessageBuffer() : null;
			deflateDecoder = encoding.equals("deflate") ? new MessageBuffer() : null;
			// Allocated once and reused for every later encoding.
			if (buffer == null) {
				buffer = new byte[65536]; // 64KB read buffer
			}
			if (output == null) {
				output = new MessageBuffer(65536);
			} else {
				output.clear();
			}
			if (streaming) {
				inflater = new StreamingDecompressor();
			} else {
				rawInflater = new RawDecompressor();
			}
			this.contentEncoding = encoding;
		}
	}

	/**
	 * Decompresses a chunk of data. Handles GZIP header parsing and
	 * Deflate header detection. Returns false if more data is needed
	 * (incomplete header).
	 */
	public boolean decompressChunk(byte[] data, int offset, int length) {
		// Header bytes accumulate across calls, and the whole header is parsed again from the
		// start each time. false means more bytes are needed, with nothing decompressed yet.
		if (gzipDecoder != null) {
			gzipDecoder.write(data, offset, length);
			int pos = 0;
			byte[] raw = gzipDecoder.toByteArray();
			if (pos + 3 > raw.length) return false;
			// The GZIP magic bytes followed by compression method 8.
			if (raw[pos++] != 0x1F || raw[pos++] != (byte)0x8b || raw[pos++] != 8) {
				throw new ApiException(102, "The GZIP header is invalid.");
			}
			if (pos + 7 > raw.length) return false;
			byte flags = raw[pos++];
			// The three reserved flag bits must be zero.
			if ((flags & 0xE0) != 0) throw new ApiException(102, "The GZIP header is invalid.");
			pos += 4; // skip MTIME
			pos++; // skip XFL
			pos++; // skip OS
			if ((flags & 0x04) != 0) { // FEXTRA
				if (pos + 2 > raw.length) return false;
				byte lo = raw[pos++];
				byte b1 = (byte)(lo & 0xFF);
				byte hi = raw[pos++];
				// Little-endian: lo 0x10 and hi 0x01 give 16 + 256 = 272 bytes.
				int extraLen = (b1 & 0xFF) + ((hi & 0xFF) << 8);
				if (pos + extraLen > raw.length) return false;
				for (int k = 0; k < extraLen; k++) pos++;
			}
			if ((flags & 0x08) != 0) { // FNAME
				// Zero-terminated field; this waits for more data until the terminator arrives.
				while (pos < raw.length && raw[pos++] != 0) {}
				if (pos >= raw.length) return false;
			}
			if ((flags & 0x10) != 0) { // FCOMMENT
				while (pos < raw.length && raw[pos++] != 0) {}
				if (pos >= raw.length) return false;
			}
			if ((flags & 0x02) != 0) { // FHCRC
				if (pos + 2 > raw.length) return false;
				pos++; pos++;
			}
			data = StringUtil2.copyRange(raw, pos, raw.length - pos);
			length = data.length;
			offset = 0;
			// Once the header is consumed, later chunks go straight to the inflater.
			gzipDecoder = null;
			deflateDecoder = null;
		}
		if (deflateDecoder != null) {
			deflateDecoder.write(data, offset, length);
			// Two bytes are needed before deciding whether a zlib header is present.
			if (deflateDecoder.size() < 2) return false;
			int cmf = deflateDecoder.byteAt(0) & 0xFF;
			int flg = deflateDecoder.byteAt(1) & 0xFF;
			// skip a zlib header if one is present
			if (cmf == 0x78 && (flg == 0x01 || flg == 0x5e || flg == 0x9c || flg == 0xda)) {
				data = deflateDecoder.bytesFrom(2);
			} else {
				data = deflateDecoder.toByteArray();
			}
			length = data.length;
			offset = 0;
			deflateDecoder = null;
		}
		int pos = 0;
		// output holds only this call's result, so take it before the next chunk.
		output.reset();
		if (streaming) {
			inflater.setInput(data, offset, length);
			// Drains the inflater in passes of up to 64 KB until nothing is pending.
			do {
				int produced = inflater.decompress(buffer, 0, buffer.length);
				output.write(buffer, 0, produced);
			} while (inflater.pending() > 0);
		} else {
			this.rawInflater.setInput(data, offset, length);
			do {
				int produced = this.rawInflater.decompress(buffer, 0, buffer.length);
				output.write(buffer, 0, produced);
			} while (this.rawInflater.pending() > 0);
		}
		return true;
	}

	/**
	 * Returns the decompressed output bytes.
	 */
	public byte[] getDecodedBytes() {
		return output.getBytes();
	}

	/**
	 * Returns the length of decompressed output.
	 */
	public int getDecodedLength() {
		return output.size();
	}

	/**
	 * Returns the decompressed output as a byte array.
	 */
	public byte[] getDecodedArray() {
		return output.toByteArray();
	}

	/**
	 * Returns whether decompression is finished.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Sets the finished flag.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Returns the current input stream.
	 */
	public InputStream getStream() {
		return currentStream;
	}

	/**
	 * Creates a compressed stream from existing data and an optional input stream.
	 */
	public InputStream createEncodedStream(byte[] data, InputStream input, boolean streamed)
			throws IOException {
		currentStream = null;
		if (streamed) {
			// Compression happens lazily, as the returned stream is read.
			currentStream = new CompressingInputStream(contentEncoding, data, input);
			return currentStream;
		}
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		Object placeholder = null;
		DeflaterOutputStream encoder;
		// Only "deflate", in any case, uses deflate. Anything else, null included, uses GZIP.
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
			encoder = new DeflaterOutputStream(byteOut);
		} else {
			encoder = new GZIPOutputStream(byteOut);
		}
		if (data != null && data.length > 0) {
			encoder.write(data, 0, data.length);
		}
		if (input != null) {
			int offset = 0;
			byte[] buf = new byte[4096];
			int count;
			// Reads until read returns 0 or -1. input is not closed here.
			while ((count = input.read(buf, 0, buf.length)) > 0) {
				encoder.write(buf, 0, count);
			}
		}
		// finish writes the compressed trailer before the bytes are captured.
		encoder.finish();
		encoder.flush();
		encoder.close();
		currentStream = new ByteArrayInputStream(byteOut.toByteArray());
		return currentStream;
	}
}
