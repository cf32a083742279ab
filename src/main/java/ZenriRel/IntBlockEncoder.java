/*
 * Converts a stream of ints from DigestBase's a() into bytes. update overwrites the caller's array
 * in place: it first uses the bytes still unused in the last generated int, then writes each new
 * int big-endian into the buffer and copies it across. bufferLength carries the offset within the
 * current four-byte block from one call to the next. digest packs bytes the other way, into
 * big-endian ints, and passes them to a(int[]).
 */
package ZenriRel;

public class IntBlockEncoder extends DigestBase {
	private byte[] buffer;
	private int bufferLength;
	
	public IntBlockEncoder() {
		this.buffer = new byte[4];
		this.bufferLength = 0;
	}
	
	public void update(final byte[] array) {
		if (array == null || array.length == 0) {
			return;
		}
		final int n = 0;
		final byte[] array2 = this.buffer;
		int n2 = n;
		// bytes left over from the previous block are used first
		if (this.bufferLength > 0) {
			// Takes the smaller of the space left in the array and the unread bytes of the
			// buffered int. For example, with bufferLength 3 and a 10-byte array, only one
			// buffered byte is copied.
			final int n3 = (array.length < n2 + (4 - this.bufferLength)) ? (array.length - n2) : (4 - this.bufferLength);
			System.arraycopy(this.buffer, this.bufferLength, array, n2, n3);
			this.bufferLength += n3;
			n2 += n3;
		}
		for (int length = array.length - n2; length > 0; length = array.length - n2) {
			writeIntBigEndian(this.a(), array2, 0);
			final int n4 = (length > 4) ? 4 : length;
			System.arraycopy(array2, 0, array, n2, n4);
			n2 += n4;
			this.bufferLength += n4;
		}
		this.buffer = array2;
		this.bufferLength %= 4;
	}
	
	public void digest(final byte[] array) {
		if (array == null || array.length == 0) {
			return;
		}
		// The length is rounded up to a multiple of four. For example, 5 bytes become an 8-byte
		// copy with three zero bytes at the end, read as two ints.
		final byte[] array2 = new byte[(array.length + 3) / 4 * 4];
		System.arraycopy(array, 0, array2, 0, array.length);
		final int[] array3 = new int[(array.length + 3) / 4];
		for (int i = 0; i < array3.length; ++i) {
			final int[] array4 = array3;
			final int n = i;
			array4[n] |= readIntBigEndian(array2, i * 4);
		}
		this.a(array3);
	}
	
	private static void writeIntBigEndian(final int n, final byte[] array, final int n2) {
		array[n2] = (byte)(n >>> 24);
		array[n2 + 1] = (byte)(n >>> 16);
		array[n2 + 2] = (byte)(n >>> 8);
		array[n2 + 3] = (byte)n;
	}
	
	private static int readIntBigEndian(final byte[] array, final int n) {
		// The top byte needs no mask, because shifting it left by 24 pushes any sign-extension
		// bits out of the int.
		return array[n] << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
	}
}
