package ZenriRel;

/**
 * Receiver of parameter entries. Its arguments are positional and the interface gives them no
 * names.
 */
public interface ParameterWriter
{
	/**
	 * Receives an integer and a string.
	 */
	void writeIndexedString(int arg1, String arg2);

	/**
	 * Receives an integer and two strings.
	 */
	void writeIndexedStringPair(int arg1, String arg2, String arg3);

	/**
	 * Receives a set of 4 strings.
	 */
	void writeStringQuad(String arg1, String arg2, String arg3, String arg4);

	/**
	 * Receives three strings and a byte array.
	 */
	void writeBinaryValue(String arg1, String arg2, String arg3, byte[] arg4);
}
