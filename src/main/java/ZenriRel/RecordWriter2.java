package ZenriRel;

/**
 * Adds entry and item writes to Writer2. Each item method takes the column count as its first
 * argument.
 */
public interface RecordWriter2 extends Writer2 {

  void writeIntText(int offset, String s);
  
  void writeNamedIntText(String name, int offset, String s);
  
  void writeFullEntry(String col1, String col2, boolean col3, long col4, String col5, boolean col6);
  
  void writeTextItem(int columnCount, String text);
  
  void writePairItem(int columnCount, String col1, String col2);
  
  void writeTripleItem(int columnCount, String col1, String col2, String col3);
  
  void writeTypedItem(int columnCount, String columnName, String text);
  
  void writeBinaryItem(int columnCount, String columnName, String columnType, long columnSize, int columnFlags, byte[] message, boolean[] val);
}
