package ZenriRel;

/**
 * Block-based byte transform. Callers should check isReady first; transform writes into a
 * caller-supplied buffer at outputOffset and returns the byte count, while finish takes the last
 * input and returns the output as an array. Any failure is thrown.
 */
public interface ByteCodec2
{
	/**
	 * Test if the instance is ready.
	 * 
	 * @return true if the instance is ready
	 */
	public boolean isReady();

	/**
	 * Returns the block size for this instance.
	 * 
	 * @return the block size.
	 */
	public int getBlockSize();

	/**
	 * Returns the output size for this instance.
	 * 
	 * @return the output size
	 */
	public int getOutputSize();

	/**
	 * Updates the instance with new bytes.
	 * 
	 * @param input
	 *            holding the data to process
	 * @param offset
	 *            of the data to process
	 * @param length
	 *            of the data to process
	 * @param output
	 *            to write the processed data to
	 * @param outputOffset
	 *            in the output to start writing to
	 * @return the number of bytes written to the output
	 * @exception Exception
	 *                for any failure
	 */
	public int transform(byte[] input, int offset, int length, byte[] output,
			int outputOffset)
		throws Exception;

	/**
	 * Updates the instance with new bytes and retrieves the output.
	 * 
	 * @param input
	 *            holding the data to process
	 * @param offset
	 *            of the data to process
	 * @param length
	 *            of the data to process
	 * @return the output of the instance
	 * @exception Exception
	 *                for any failure
	 */
	public byte[] finish(byte[] input, int offset, int length)
		throws Exception;
}
