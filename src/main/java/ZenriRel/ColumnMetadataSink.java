package ZenriRel;

/**
 * Receiver of column metadata. Each method takes positional arguments whose meaning is set by the
 * callers and the implementations, not by this interface.
 */
public interface ColumnMetadataSink
{
	/**
	 * Receives a string, an integer and a string.
	 */
	void writeNamedInt(String arg1, int arg2, String arg3);

	/**
	 * Receives a string, an integer and a set of flags.
	 */
	void writeNamedFlags(String arg1, int arg2, boolean[] arg3);

	/**
	 * Receives a string, a byte array and a flag.
	 */
	void writeBinaryFlag(String arg1, byte[] arg2, boolean arg3);

	/**
	 * Receives a string, an integer and a string.
	 */
	void writeNamedIntAlt(String arg1, int arg2, String arg3);

	/**
	 * Receives a string, an integer and a string.
	 */
	void writeNamedIntOther(String arg1, int arg2, String arg3);

	/**
	 * Receives a single string element.
	 */
	void writeName(String element);

	/**
	 * Receives a string, a byte array, three strings and a set of flags.
	 */
	void writeBinaryRecord(String arg1, byte[] arg2, String arg3, String arg4, String arg5,
			boolean[] arg6);

	/**
	 * Receives three strings, an integer array and three string arrays.
	 */
	void writeIndexRecord(String arg1, String arg2, String arg3, int[] arg4, String[] arg5,
			String[] arg6, String[] arg7);

	/**
	 * Receives a name with a string value.
	 */
	void writePair(String arg1, String arg2);
}
