package ZenriRel;

// Builds a column reference from an existing one, changing its table or alias.
final class FieldExpressionFactory
{
    private String name;
    private String alias;
    private SqlIdentifier table;
    private AbstractElement value;

    public FieldExpressionFactory copyOf(FieldExpression2 field)
    {
        this.name = field.getName();
        this.alias = field.getAlias();
        this.table = field.getTable();
        this.value = field.getElement();
        return this;
    }

    public FieldExpressionFactory withTableExpression(ExpressionBuilder expression)
    {
        if (expression == null || expression instanceof SqlIdentifier)
            this.table = (SqlIdentifier) expression;
        else
            this.table = SqlIdentifier.builderWithParts(expression.getName(), expression.getAlias(), expression.getValue())
                .setSchema(expression.getSchema()).build();
        return this;
    }

    public FieldExpressionFactory withAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    public FieldExpression2 build()
    {
        return new FieldExpression2(table, name, alias, value == null ? null : (AbstractElement) value.clone());
    }
}
