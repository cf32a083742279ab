package ZenriRel;

/**
 * Writing interface for tagged values.
 */
public interface MessageWriter {

  /**
   * Writes a tag value.
   * 
   * @param value The tag value to write.
   */
  void writeTag(int value);

  /**
   * Writes a combined tag and String value.
   * 
   * @param tag The tag value to write.
   * @param text The String value to write.
   */
  void writeTagText(int tag, String text);

  /**
   * Writes flags for the given tag.
   * 
   * @param tag The tag value.
   * @param numFlags The number of flags.
   * @param flags An array of boolean values representing flags. 
   */
  void writeFlags(int tag, int numFlags, boolean[] flags);

  /**
   * Writes a String-String pair.
   * @param key The key String.
   * @param value The value String.
   */
  void writeNamePair(String key, String value);

  /**
   * Writes a pair of Strings for the given tag.
   * 
   * @param tag The tag value.
   * @param value The first String.
   * @param filter The second String.
   */
  void writeTaggedPair(int tag, String value, String filter);

  /**
   * Writes a range for the given tag.
   */
  void writeRange(int tag1, long tag2, long tag3, int oper);

  /**
   * Writes a blob with its attributes.
   */
  void writeBlob(byte[] data, String hash, String algo, String modified, boolean[] isDirty);

  /**
   * Writes a String value.
   * @param value The value to be written.
   */
  void writeText(String value);

	/**
	 * Writes a length value.
   * @param length The length to be written.
	 */
	void writeLength(int length);

	/**
	 * Writes a record.
   * 
	 * @param recordType The type of the record to be written.
	 * @param offset The offset of the record.
	 * @param length The length of the record data.
	 * @param buffer The record data.
	 */
	void writeRecord(int recordType, long offset, int length, byte[] buffer);
}
