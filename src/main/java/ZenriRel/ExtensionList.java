package ZenriRel;

/**
 * Extension List
 */
class ExtensionList extends BaseList
{
    public ExtensionList()
    {
        this.tag = 48;
    }

    @Override
    public void encode(DerSequence seq) throws ApiException
    {
        DerSequence sub = new DerSequence();

        for (int i = 0; i < this.elements.size(); i++)
        {
            if (!(this.elements.get(i) instanceof BooleanTaggedSequence))
            {
                throw new ApiException(222, "Type validation error in " + "Extensions" + ".");
            }
            
            ((BooleanTaggedSequence)this.elements.get(i)).encode(sub);
        }

        sub.wrap(this.tag);
        seq.append(sub.toByteArray());
    }

    @Override
    protected BaseElement createElement()
    {
        return new BooleanTaggedSequence();
    }
}
