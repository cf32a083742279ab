/*
 * Rewrites a one-argument expression named LENGTH into OCTET_LENGTH with the same arguments,
 * keeping its alias or else aliasing the result as LENGTH.
 */
package ZenriRel;

final class OctetLengthFunction implements ExpressionRule
{
    @Override
    public boolean matches(final FieldExpression e) {
        if (!(e instanceof AggregateExpression)) {
            return false;
        }
        final AggregateExpression fs = (AggregateExpression)e;
        // The name match ignores case; LENGTH with no arguments or with several is left alone.
        return StringUtils.equalsIgnoreCase("LENGTH", fs.getName()) && 1 == fs.getArguments().size();
    }
    
    @Override
    public AbstractElement rewrite(final FieldExpression e) throws Exception {
        // The cast is unchecked, so rewrite expects only expressions that matches accepted.
        final AggregateExpression fs = (AggregateExpression)e;
        AggregateExpression result = null;
        if (fs.hasAlias()) {
            result = new AggregateExpression("OCTET_LENGTH", fs.getAlias(), fs.getArguments());
        }
        else {
            result = new AggregateExpression("OCTET_LENGTH", "LENGTH", fs.getArguments());
        }
        return result;
    }
}
