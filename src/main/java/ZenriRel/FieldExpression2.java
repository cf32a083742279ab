package ZenriRel;

public class FieldExpression2 extends Expression2
{
    private AbstractElement value;

    public FieldExpression2(String name)
    {
        this(null, name, null, null);
    }

    public FieldExpression2(String name, String alias)
    {
        this(null, name, alias, null);
    }

    public FieldExpression2(String name, AbstractElement value)
    {
        this(null, name, null, value);
    }

    public FieldExpression2(SqlIdentifier table, String name)
    {
        this(table, name, null, null);
    }

    public FieldExpression2(SqlIdentifier table, String name, String alias)
    {
        this(table, name, alias, null);
    }

    public FieldExpression2(SqlIdentifier table, String name, AbstractElement value)
    {
        this(table, name, null, value);
    }

    public FieldExpression2(SqlIdentifier table, String name, String alias, AbstractElement value)
    {
        super(name, alias, alias != null);
        this.table = table;
        this.value = value;
    }

    @Override
    public AbstractElement getElement()
    {
        return value;
    }

    @Override
    public Value getValue()
    {
        return value != null && value.isEmpty() ? value.getNode() : Value.nullValue();
    }

    @Override
    public boolean isEmpty()
    {
        return value != null && value.isEmpty();
    }

    @Override
    public Object clone()
    {
        FieldExpression2 copy = new FieldExpression2(name);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        super.copyFrom(source);
        AbstractElement other = ((FieldExpression2) source).value;
        this.value = other == null ? null : (AbstractElement) other.clone();
    }

    @Override
    public String toString()
    {
        String column = table == null ? String.valueOf(name) : table.toSqlString() + "." + name;
        if (value != null)
            return column + " = " + ExpressionUtils.toSql(value);
        return hasAlias() && !alias.equals(name) ? column + " AS " + alias : column;
    }
}
