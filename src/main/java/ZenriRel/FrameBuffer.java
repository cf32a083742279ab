/*
 * Splits a decoded byte stream into frames. writeBytes feeds the StreamDecoder, whose output the
 * constructor routes into the internal buffer through BufferWriter. readMessage parses a header
 * from the buffered bytes, takes out one complete frame and keeps any leftover bytes for the next
 * call.
 */
package ZenriRel;

import java.io.ByteArrayOutputStream;

final class FrameBuffer {
	public FrameBuffer(StreamDecoder p_transport) {
	    transport = p_transport;
	    transport.setOutput(new BufferWriter(buffer));
	}

	public void setExpectedLength(long p_length) {
		expectedLength = p_length;
	}

	public void writeBytes(byte[] buf, int off, int len) {
		transport.decode(buf, off, len);
	}

	// Returns the next complete frame, or null while more data is needed.
	public Frame readMessage() throws Exception {
		if (buffer.size() < 4) return null;

	    byte[] buf = buffer.toByteArray();
	    Frame metadata =
		Frame.parseHeader(buf, expectedLength);
	    int msgSize = metadata.length;
	    // With 10 buffered bytes and a length of 6, remainder is 4: the frame gets bytes 0 to 5,
	    // and bytes 6 to 9 are written back after the reset. A negative remainder means the frame
	    // is incomplete, and nothing is consumed.
	    int remainder = buf.length - msgSize;
	    if (remainder < 0) return null;

	    byte[] msgBuf = new byte[msgSize];
	    System.arraycopy(buf, 0, msgBuf, 0, msgSize);
	    Frame results =
		new Frame(metadata.type, msgBuf);
	    buffer.reset();

	    if (remainder > 0) buffer.write(buf, msgSize, remainder);
	    return results;
	}

	///////////
	// INNER //
	///////////
	class BufferWriter implements ByteReceiver {
		public BufferWriter(ByteArrayOutputStream p_buffer) {
			buffer = p_buffer;
		}

		@Override
		public void write(byte[] buf, int off, int len) {
			buffer.write(buf, off, len);
		}

		private ByteArrayOutputStream buffer;
	}

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final StreamDecoder transport;
	private long expectedLength = 0;
}
