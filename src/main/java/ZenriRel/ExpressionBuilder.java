package ZenriRel;

public interface ExpressionBuilder
{
    String getName();

    String getAlias();

    String getValue();

    String getSchema();

    String getCatalog();

    boolean isNested();

    boolean isDerived();

    boolean isTableFunction();

    String toSqlString(char open, char close);

    default String toSqlString()
    {
        return toSqlString('\0', '\0');
    }

    static SqlIdentifier.IdentifierBuilder builderWithParts(String name, String alias, String value)
    {
        return SqlIdentifier.builderWithParts(name, alias, value);
    }
}
