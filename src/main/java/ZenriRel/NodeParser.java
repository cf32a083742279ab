/*
 * Decodes a tagged structure into an int, an optional AlgorithmIdentifier, a required body
 * identifier and a byte string, in that order.
 */
package ZenriRel;

class NodeParser
{
    public int                  applied         = 0;
    public AlgorithmIdentifier applications       = null;
    public AlgorithmIdentifier body    = new AlgorithmIdentifier();
    public byte[]               content         = ThreadUtil.EMPTY_BYTES;


    public void readFrom(DerReader r, int tag)
    {
        r.beginTagged(tag);
        applied = r.readInt();

        // applications stays null unless the next tag is 160.
        if (r.peekTag() == 160)
        {
            applications = new AlgorithmIdentifier();
            applications.decode(r, 160);
        }

        body.decode(r);
        content = r.readBytes();
        r.endTagged();
    }
}
