/*
 * Transformer that returns each value unchanged and ignores the options.
 */
package ZenriRel;

class IdentityConverter implements Transformer
{
    @Override
    public Object transform(final Object value, final ExecutionOptions t)
        throws Exception
    {
        return value;
    }
}
