/*
 * Holds a StateStore and a hash; readFrom decodes both from a DER sequence in that order, writeTo
 * writes them to an XmlWriter in the same order, and equals compares store values and hash
 * contents.
 */
package ZenriRel;

class SyncState
{
    public StateStore store =  new StateStore();
    /**
     * Empty until readFrom replaces it.
     */
    public byte[] hash =  ThreadUtil.EMPTY_BYTES;

    public void readFrom(DerReader reader)
    {
        reader.beginSequence();
        this.store.read(reader);
        this.hash = reader.readOctetString();
        reader.endSequence();
    }

    public void writeTo(XmlWriter writer) 
    {
        writer.beginSequence();
        this.store.write(writer);
        writer.writeBytes(this.hash);
        writer.endSequence();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null or any other type compares unequal.
        if (!(obj instanceof SyncState))
        {
            return false;
        }

        SyncState rs = (SyncState)obj;

        return rs.store.values.equals(this.store.values) && StringUtil2.areEqual(rs.hash, this.hash);
    }
}
