/*
 * Write-side listener contract: implementations receive records as name/value pairs, blobs with
 * type and bytes, typed fields, indexed and tagged values, key/value pairs, begin and end markers
 * per index, byte segments at offsets, and named string lists with flags.
 */
package ZenriRel;

public interface RecordWriter3 extends Listener
{
    void writeRecord(String name, String value);

    void writeBlob(String name, String value, String type, byte[] data);

    void writeField(String name, String value, String type, String extra);

    void writeNamed(int index, String value);

    void writeIndexed(int index, String value);

    void beginRecord(int index);

    void writeTagged(int index, String value);

    void writeKeyValue(String key, String value);

    void writeFull(String name, String value, String type, String extra, String detail, boolean flag);

    void endRecord(int index);

    void writeSegment(int index, long offset, int length, byte[] data);

    void writeList(String name, String[] values, String type, boolean[] flags);

}
