/*
 * Declares the callbacks a listener receives to write protocol items: strings, qualified names,
 * codes, name pairs, column descriptions, flags, counts and byte blocks. Only the signatures are
 * fixed here.
 */
package ZenriRel;

public interface ProtocolListener extends Listener {
   public void writeString(int i, String s);

   public void writeQualifiedName(String schema, int flags, String name);

   public void writeStringField(int i, String s);

   public void writeByte(int i);

   public void writeCode(int i, String s);

   public void writeNamePair(String name, String type);

   public void writeTriple(int i, String s1, String s2);

   public void writeFlags(String s, boolean[] columnFlags);

   public void writeColumn(String name, String type, String decimals, String attr, String flags, boolean nullable);

   public void writeNamedEntry(String name, int len, String type);

   public void writeCount(int i);

   public void writeBlock(int i, long begin, int l, byte[] end);

}
