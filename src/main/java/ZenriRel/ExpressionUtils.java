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

    public static String toSql(Object element)
    {
        if (element instanceof FilterCriteria)
        {
            FilterCriteria criteria = (FilterCriteria) element;
            return criteria.hasFieldName() ? criteria.getFieldName() : criteria.getNode().format(null);
        }
        if (element instanceof ArithmeticExpression)
        {
            ArithmeticExpression e = (ArithmeticExpression) element;
            return "(" + toSql(e.getLeft()) + " " + e.getOperatorSymbol() + " " + toSql(e.getRight()) + ")";
        }
        return String.valueOf(element);
    }
}
