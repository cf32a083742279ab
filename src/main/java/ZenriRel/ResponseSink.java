/*
 * Listener that receives response output through write calls, each taking a fixed mix of int codes
 * and strings, with variants for records, record tails, triples, flags as a boolean array,
 * deletes, ends and binary data.
 */
package ZenriRel;

public interface ResponseSink
        extends Listener
{

    public abstract void writeIntString(int i, String s);

    public abstract void writeStringIntString(String s, int i, String s1);

    public abstract void writeTagString(int i, String s);

    public abstract void writeTagValue(int i, String s);

    public abstract void writeRecord(int i, String s, int j, String s1);

    public abstract void writeRecordTail(int i, String s, int j, String s1);

    public abstract void writeTriple(int i, String s, String s1);

    public abstract void writeFlags(int i, String s, int j, String s1, boolean aflag[]);

    public abstract void writeDelete(int i, String s);

    public abstract void writeEnd(int i, String s);

    public abstract void writeBinaryRecord(int i, String s, int j, String s1, String s2, byte abyte0[]);

    public abstract void writeStringTriple(String s, String s1, String s2);

    public abstract void writeQuintuple(String s, String s1, String s2, String s3, String s4);

    public abstract void writeMixed(String s, String s1, String s2, int i, String s3);
}
