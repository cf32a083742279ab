package ZenriRel;

// Writes the pieces of a SOQL WHERE or HAVING clause: comparisons, semi-joins and AND/OR combinations.
public class SqlClauseBuilder
{
    private final StringBuilder text = new StringBuilder();

    public SqlClauseBuilder append(String part)
    {
        if (!Strings.isEmpty(part))
            text.append(part);
        return this;
    }

    @Override
    public String toString()
    {
        return text.toString();
    }

    public static String combine(String left, LogicalOp op, String right, boolean parenthesize)
    {
        String joined = left + (op == LogicalOp.Or ? " OR " : " AND ") + right;
        return parenthesize ? "(" + joined + ")" : joined;
    }

    public static LogicalOp operator(LogicalOp op, boolean negated)
    {
        return (op == LogicalOp.Or) != negated ? LogicalOp.Or : LogicalOp.And;
    }

    public static String operatorSymbol(FilterOperator op)
    {
        if (op == FilterOperator.IS)
            return "=";
        if (op == FilterOperator.IS_NOT)
            return "!=";
        return EqualityCondition.operatorToString(op);
    }

    public static String operatorSymbol(ColumnDef column, FilterOperator op)
    {
        if (op == FilterOperator.CONTAINS && column != null && Strings.equalsIgnoreCase(column.resolve("sf_type"), "multipicklist"))
            return "INCLUDES";
        return operatorSymbol(op);
    }

    public static String formatComparison(String column, String symbol, String value, boolean allowNot, boolean negated)
    {
        if (!negated)
            return column + " " + symbol + " " + value;
        if (allowNot)
            return "(NOT " + column + " " + symbol + " " + value + ")";
        return column + " " + oppositeSymbol(symbol) + " " + value;
    }

    public static String formatSubquery(String selectList, String objectName, String where)
    {
        String query = "SELECT " + selectList + " FROM " + objectName;
        return Strings.isEmpty(where) ? query : query + " WHERE " + where;
    }

    public static String formatClause(String column, String symbol, String value, boolean parenthesize)
    {
        return column + " " + symbol + " " + (parenthesize ? "(" + value + ")" : value);
    }

    private static String oppositeSymbol(String symbol)
    {
        switch (symbol.toUpperCase())
        {
            case "=": return "!=";
            case "!=": return "=";
            case "<": return ">=";
            case ">=": return "<";
            case ">": return "<=";
            case "<=": return ">";
            case "IN": return "NOT IN";
            case "NOT IN": return "IN";
            case "INCLUDES": return "EXCLUDES";
            case "EXCLUDES": return "INCLUDES";
            default: return symbol;
        }
    }
}
