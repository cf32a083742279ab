/*
 * Extends BaseWriter with calls that emit schema details. These cover values at an index under a
 * name, column sets for indexes and keys with order numbers, names, flag arrays, counts, and blob
 * or text values with their type and length. Most index variants differ only in which of owner,
 * table, size, keys, values and extra boolean flags they carry.
 */
package ZenriRel;

public interface SchemaWriter extends BaseWriter
{
   void writeIndex(String name, int index, String value);
   
   void writeIndexWithSuffix(String name, int index, String value, String suffix);
   void writeIndexAt(String name, int index, String value);

   /**
    * The column-set writers take the owning table and the index name, and the richer variants add
    * owner, a flag and integer orders next to the column names.
    */
   void writeColumns(String owner, String table, String name, String[] columns);
   void writeColumnsOrdered(String owner, String table, String name, boolean flag, int[] orders, String[] columns);
   void writeUniqueColumns(String table, String name, boolean flag, int[] orders, String[] columns);

   void writeFullIndex(String owner, String table, String name, boolean flag, String[] keys, String[] values, int[] orders, String[] columns);
   void writeAlternateIndex(String table, String name, boolean flag, int[] orders, String[] columns);
   void writeOtherIndex(String table, String name, boolean flag, int[] orders, String[] columns);
   void writeSizedIndex(String table, String name, long size, boolean flag, String[] keys, int[] orders, String[] columns);
   void writeFlagIndex(String table, String name, boolean flag, String[] keys, int[] orders, String[] columns);
   void writeFlagIndexAlt(String table, String name, boolean flag, String[] keys, int[] orders, String[] columns);
   void writeOwnedIndex(String owner, String table, String name, boolean flag, int[] orders, String[] columns);
   void writeDetailedIndex(String table, String name, long size, boolean first, boolean second, boolean third, String[] keys, int[] orders, String[] columns);
   void writeOptionsIndex(String table, String name, int type, String first, String second, String[] keys, String[] values, boolean[] flags);

   void writeName(String name);
   void writeAltName(String name);

   void writeFlags(String name, int index, boolean[] flags);

   void writeCount(String table, String name, int count);

   /**
    * Blob values pass a long length with the bytes; text values pass an int length with the
    * string.
    */
   void writeBlob(String table, String name, int type, long length, byte[] data);
   void writeText(String table, String name, int type, int length, String text);
}
