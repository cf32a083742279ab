/*
 * Extends Writer2 with operations that write text by column index or by field name and number. It
 * also writes records of two to four named fields, string arrays under a field type, and numbered
 * blocks of binary data with a length and content type.
 */
package ZenriRel;

public interface ValueWriter2 extends Writer2
{
	void writeTextAt(int columnIndex, String value);

	void writeNamedText(String fieldName, int fieldNumber, String val);

	void writeTextValue(int columnIndex, String value);

	void writeFourFields(int fieldNumber, String fieldName1,
	                     String fieldName2, String field2Type,
	                     String field2Value);

	void writeFieldArray(int fieldNumber, String fieldName1,
	                     String fieldName2, String fieldType,
	                     String[] values);

	void writeBinaryBlock(int fieldNumber, String fileNameName,
                          String fileContentName, String contentType,
	                      long length, int blockNumber,
	                      byte[] data);
	
	void writeThreeFields(int fieldNumber, String fieldName1,
	                      String fieldName2, String limitText);
}
