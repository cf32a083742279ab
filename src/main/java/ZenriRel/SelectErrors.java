package ZenriRel;

// Errors for columns that a SELECT uses where the source does not support them.
public final class SelectErrors
{
    private SelectErrors()
    {
    }

    public static ApiException3 forField(SqlIdentifier source, FieldExpression field)
    {
        return forField(source, field, "the select list");
    }

    public static ApiException3 forField(SqlIdentifier source, FieldExpression field, ClauseType clause)
    {
        return forField(source, field, clauseName(clause));
    }

    public static ApiException3 forField(SqlIdentifier source, FieldExpression field, String context)
    {
        String table = source == null ? null : source.getValue();
        String column = field == null ? null : field.getName();
        String name = table == null || table.length() == 0 ? String.valueOf(column) : table + "." + column;
        return StatementErrors.create(ErrorCategory.SQL, "The column [{0}] is not supported in {1}.", name, context);
    }

    public static boolean violatesRules(String alias, SqlIdentifier source, RuleSet rules)
    {
        if (rules == null || alias == null)
            return false;
        String table = source == null ? null : source.getValue();
        return rules.contains(alias) || (table != null && rules.contains(table + "." + alias));
    }

    private static String clauseName(ClauseType clause)
    {
        if (clause == null)
            return "the statement";
        switch (clause)
        {
            case Where: return "the WHERE clause";
            case Join: return "a JOIN condition";
            case Grouping: return "the GROUP BY clause";
            case Having: return "the HAVING clause";
            case OrderBy: return "the ORDER BY clause";
            case SelectListItem: return "the select list";
            default: return "the " + clause.name() + " clause";
        }
    }
}
