package ZenriRel;

/**
 * Each call writes buf[off] through buf[off + len - 1].
 */
public interface ChunkWriter2 {
	/**
	 * Writes the specified data.
	 * 
	 *@param buf - The data. 
	 *@param off - Offset in the data.
	 *@param len - Length to be written.

	 */
	public void write(byte[] buf, int off, int len);
}
