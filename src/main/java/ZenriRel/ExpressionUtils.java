package ZenriRel;

public final class ExpressionUtils
{
    private ExpressionUtils()
    {
    }

    public static boolean isLiteral(AbstractElement element)
    {
        if (element instanceof LiteralExpression)
            return !((LiteralExpression) element).isParameter();
        return element instanceof FilterCriteria && !((FilterCriteria) element).hasFieldName();
    }

    public static boolean isSimpleValue(AbstractElement element)
    {
        return element instanceof LiteralExpression || element instanceof FilterCriteria;
    }
}
