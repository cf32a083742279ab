/*
 * Holds one inner element inside an explicitly tagged DER element; the no-argument constructor
 * uses tag 160, the context-specific constructed [0] tag.
 */
package ZenriRel;

class TaggedObjectEncoder extends DerElement
{
    DerElement innerElement = null;
    
    public TaggedObjectEncoder()
    {
        this(160);
    }
    
    public TaggedObjectEncoder(int tag)
    {
        this.tag = tag;
    }
    
    @Override
    public void encode(DerWriter stream) throws ComponentException
    {
        // The inner element is encoded into its own writer first, so the tag wraps exactly its
        // bytes before they are appended to stream.
        DerWriter els = new DerWriter();
        this.innerElement.encode(els);
        els.wrapWithTag(this.tag);
        stream.write(els.toByteArray());
    }
    
    @Override
    public int decode(final byte[] data, int offset) throws ComponentException
    {
        // An element that is already decoded returns the offset unchanged, and an incomplete inner
        // element returns the offset reached so far without finishing.
        if (this.decoded)
            return offset;
        offset = super.decode(data, offset);
        if (this.innerElement == null)
            this.innerElement = new DerElement();
        offset = this.innerElement.decode(data, offset);
        if (!this.innerElement.decoded)
            return offset;
        offset = this.finishDecoding(data, offset);
        return offset;
    }
    
    /**
     * Works like decode, but uses instance as the inner element when none is set yet, and skips
     * decoding an inner element that is already complete.
     */
    public int decodeWith(final byte[] data, int offset, DerElement instance) throws ComponentException
    {
        offset = super.decode(data, offset);
        if (this.innerElement == null)
            this.innerElement = instance;
        if (!this.innerElement.decoded)
        {
            offset = this.innerElement.decode(data, offset);
            if (!this.innerElement.decoded)
                return offset;
        }
        offset = this.finishDecoding(data, offset);
        return offset;
    }
    
    @Override
    protected int decodeContents(final byte[] data, final int offset)
    {
        return offset;
    }
}
