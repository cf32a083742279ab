/*
 * Fixed-capacity byte accumulator: write copies each slice in at the current position and throws
 * instead of growing when the slice does not fit.
 */
package ZenriRel;

public class FixedByteBuffer {
	private byte[] buffer;
	private int position;
	private ByteSink sink;

	public FixedByteBuffer(int maxSize, ByteSink sink) {
		this.buffer = new byte[maxSize];
		this.position = 0;
		this.sink = sink;
	}

	public byte[] getBuffer() {
		return this.buffer;
	}

	public int getPosition() {
		return this.position;
	}

	public int getCapacity() {
		int capacity = this.buffer.length;

		return capacity;
	}

	public void write(byte[] buffer, int offset, int length) throws Exception {
		// For example, with capacity 10 and position 8, a length of 3 is rejected while a length
		// of 2 is accepted and leaves position at 10.
		if (getPosition() + length > getCapacity()) {
			throw new Exception("Buffer size is not enough.");
		}
		System.arraycopy(buffer, offset, this.buffer, this.position, length);
		this.position += length;
	}
}
