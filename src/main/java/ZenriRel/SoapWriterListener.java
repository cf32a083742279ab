/*
 * Callback contract extending Writer2 for emitting a record tree. startRecord and endRecord
 * bracket a record at a nesting level and path, and startField opens a named field. The write
 * methods emit field content of particular kinds, such as bytes, binary, arrays, blobs, integers,
 * text, links, flags and entries, each identified by names, paths or ids.
 */
package ZenriRel;

public interface SoapWriterListener extends Writer2 {
    void startRecord(int level, String xpath);
    void startField(String name, int count, String xpath);
    void endRecord(int level, String xpath);
    void writeField(String name, int count, String type, String id, String xml_indent);
    void writeBytes(String name, byte[] value);
    void writeBinary(String name, byte[] value);
    /**
     * writeMeta reports a field's nullness, length and a secret flag alongside its id and
     * description.
     */
    void writeMeta(String name, String uid, String desc, boolean isNull, long length, String byteValue, boolean secret);
    void writeRef(String name, int isNull, String ref_id, String format, String ref_desc);
    void writeArray(String id, int uid, String name, String type, String desc, String value[]);
    void writeBlob(String xml_id, int use_xml, String t_encoding, String tagname, String id, long length, int uid, byte[] data, boolean[] blobFlags);
    void writeInt(String name, int index, String path, int value);
    void writeText(String node_id, int node_no, String line, String edges, String face, String str);
    void writeTextValue(String ref, int row, String desc, String value, String format, String edit_format);
    void writeLink(String id, int type, String tagname, String value, String base, String tail);
    void writeShort(String name, int index, String path, String value, String type);
    void writeCode(String ref, int dir, String symbol, String url_string, String base);
    void writeFlag(String path, int is_value, String name, String desc);
    void writeFlagged(String ref, int no, String path, String ref_desc);
    void writeEntry(String path, int children, String ref, String value, String qualifier);
    void writeEntryValue(String id, int format, String type, String desc, String value, String key_id);
    void writeTail(String name, int line_no, String desc, String public_key, String symbols);
}
