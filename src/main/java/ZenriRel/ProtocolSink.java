/*
 * Listener that receives protocol output as typed write calls: string pairs, tagged strings, int
 * and string combinations, tags and binary blocks.
 */
package ZenriRel;

public interface ProtocolSink
        extends Listener
{

    public abstract void writePair(String s, String s1);

    public abstract void writeTaggedString(String s, int i, String s1);

    public abstract void writeIntStringInt(int i, String s, int j);

    public abstract void writeIntString(int i, String s);

    public abstract void writeInt(int i);

    public abstract void writeBinary(int i, long l, int j, byte abyte0[], boolean flag);

    public abstract void writeTag(int i);

    public abstract void writeTagString(int i, String s);
}
