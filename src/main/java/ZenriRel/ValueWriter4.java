/*
 * Declares writers for indexed text, string pairs, and string, binary or boolean-array values
 * addressed by schema, column name and alias.
 */
package ZenriRel;

public interface ValueWriter4 {
    void writeIntString(int index, String text);

    void writeStringPair(String prefix, String value);

    void writeStringQuad(String schema, String colName, String alias, String value);

    void writeBinaryEntry(String schema, String colName, String alias, byte[] data);

    void writeArrayEntry(String schema, String colName, String alias, boolean[] flags);
}
