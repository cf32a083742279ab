package ZenriRel;

/**
 * Receiver of column definition entries. Its arguments are positional, and their meaning is set by
 * the code that calls and implements it.
 */
public interface ColumnDefinitionWriter
{
	/**
	 * Receives an integer with a string.
	 */
	void writeEntry(int arg1, String arg2);

	/**
	 * Receives an integer, a string, an integer, a string and a flag.
	 */
	void writeEntryDetail(int arg1, String arg2, int arg3, String arg4, boolean arg5);

	/**
	 * Receives an integer with 2 string fields.
	 */
	void writeEntryPair(int arg1, String arg2, String arg3);

	/**
	 * Receives a string, an integer, a byte array, three strings and a set of flags.
	 */
	void writeBinaryEntry(String arg1, int arg2, byte[] arg3, String arg4, String arg5,
			String arg6, boolean[] arg7);

	/**
	 * Receives a string, an integer and a string.
	 */
	void writeNamedEntry(String arg1, int arg2, String arg3);
}
