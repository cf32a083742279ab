package ZenriRel;

// Two column scopes are the same table when their qualifiers name it alike: by alias when it has one, else by name.
final class ScopeComparer
{
    public boolean isSame(SqlIdentifier left, SqlIdentifier right)
    {
        if (left == null || right == null)
            return true;
        return StringUtils.equalsIgnoreCase(nameOf(left), nameOf(right));
    }

    private static String nameOf(SqlIdentifier table)
    {
        return IdentifierParser.hasValue(table.getSchema()) ? table.getSchema() : table.getValue();
    }
}
