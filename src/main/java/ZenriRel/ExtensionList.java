/*
 * A DER list whose elements must all be BooleanTaggedSequence: writeTo encodes each into a nested
 * sequence, wraps it with this list's tag and appends the bytes to the caller's sequence, while
 * createElement supplies that element type when decoding.
 */
package ZenriRel;

/**
 * Extension List
 */
class ExtensionList extends DerList
{
    public ExtensionList()
    {
        // 48 is the DER constructed SEQUENCE tag (0x30).
        this.tag = 48;
    }

    @Override
    public void writeTo(DerSequence seq) throws ApiException
    {
        DerSequence sub = new DerSequence();

        for (int i = 0; i < this.elements.size(); i++)
        {
            if (!(this.elements.get(i) instanceof BooleanTaggedSequence))
            {
                // Any other element type aborts with error 222 before anything is written to seq.
                throw new ApiException(222, "Type validation error in " + "Extensions" + ".");
            }
            
            ((BooleanTaggedSequence)this.elements.get(i)).writeTo(sub);
        }

        sub.writeTag(this.tag);
        seq.write(sub.toByteArray());
    }

    @Override
    protected DerCodec createElement()
    {
        return new BooleanTaggedSequence();
    }
}
