/*
 * Converts between a long and eight bytes in little-endian order, least significant byte first.
 */
package ZenriRel;

class LittleEndianCodec {
	public static long readLong(byte[] buffer, int offset) {
		// Masking with 255 stops negative bytes from sign-extending into higher bits; bytes offset
		// through offset+7 must exist.
		return (long) (buffer[offset] & 255) | (long) (buffer[offset + 1] & 255) << 8 | (long) (buffer[offset + 2] & 255) << 16 | (long) (buffer[offset + 3] & 255) << 24 | (long) (buffer[offset + 4] & 255) << 32 | (long) (buffer[offset + 5] & 255) << 40 | (long) (buffer[offset + 6] & 255) << 48 | (long) (buffer[offset + 7] & 255) << 56;
	}

	public static void writeLong(long value, byte[] buffer, int offset) {
		// Each cast keeps the low eight bits, so 0x0102 writes 0x02, then 0x01, then six zero
		// bytes.
		buffer[offset] = (byte) ((int) value);
		buffer[offset + 1] = (byte) ((int) (value >>> 8));
		buffer[offset + 2] = (byte) ((int) (value >>> 16));
		buffer[offset + 3] = (byte) ((int) (value >>> 24));
		buffer[offset + 4] = (byte) ((int) (value >>> 32));
		buffer[offset + 5] = (byte) ((int) (value >>> 40));
		buffer[offset + 6] = (byte) ((int) (value >>> 48));
		buffer[offset + 7] = (byte) ((int) (value >>> 56));
	}
}
