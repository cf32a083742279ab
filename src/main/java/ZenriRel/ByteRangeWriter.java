package ZenriRel;

/**
 * An abstraction that writes ranges of bytes to a destination.
 */
abstract class ByteRangeWriter
{
	/**
	 * Writes the next range of bytes to this sink.
	 * @param byteChunk The base byte array to copy from.
	 * @param offset The offset into the base byte array.
	 * @param count The number of bytes from the byte array to write.
	 * @throws RuntimeException Thrown if a downstream error occurs.
	 */
	public abstract void writeBytes(byte[] byteChunk, int offset, int count) throws RuntimeException;

}
