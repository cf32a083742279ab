package ZenriRel;

class IdentityConverter implements Transformer
{
    @Override
    public Object transform(final Object value, final TempTableOptions t)
        throws Exception
    {
        return value;
    }
}
