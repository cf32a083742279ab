/*
 * Rewrites CAST calls: a SIGNED INTEGER or SIGNED INT target type becomes INT, and UNSIGNED
 * INTEGER or UNSIGNED INT becomes BIGINT. matches selects the calls, and rewrite edits the
 * argument list in place and returns the same expression.
 */
package ZenriRel;

final class IntCastRule implements ExpressionRule
{
    private static final LiteralExpression intType                    = new LiteralExpression(ValueType.STRING, "INT");
    private static final LiteralExpression bigIntType                 = new LiteralExpression(ValueType.STRING, "BIGINT");


    @Override
    public AbstractElement rewrite( FieldExpression expr) throws Exception
    {
        AggregateExpression cast = (AggregateExpression) expr;
        CloneableList applications = cast.getArguments();
        // The type literal is taken from argument index 1; a non-literal there leaves the cast
        // unchanged.
        AbstractElement typeLiteral = (AbstractElement) applications.get(1);

        if (!ExpressionUtils.isLiteral(typeLiteral))
        {
            return cast;
        }

        String strType = typeLiteral.getNode().asString("");

        if (Strings.isEqual("SIGNED INTEGER", strType) || Strings.isEqual("SIGNED INT", strType))
        {
            // Removing the old literal and adding the shared static one appends it to the list, so
            // it stays at index 1 only when the cast has two arguments.
            applications.remove(typeLiteral);
            applications.add(intType);
        }

        if (Strings.isEqual("UNSIGNED INTEGER", strType) || Strings.isEqual("UNSIGNED INT", strType))
        {
            applications.remove(typeLiteral);
            applications.add(bigIntType);
        }

        return cast;
    }


    @Override
    public boolean matches( FieldExpression expr)
    {
        return (expr instanceof AggregateExpression) && Strings.isEqual("CAST", expr.getName());
    }
}
