package ZenriRel;

public abstract class FieldExpression extends AbstractElement
{
    protected String name;
    protected String alias;
    protected boolean explicitAlias;
    protected SqlIdentifier table;

    protected FieldExpression(String name, String alias, boolean explicitAlias)
    {
        this.name = name;
        this.alias = alias;
        this.explicitAlias = explicitAlias;
    }

    public abstract AbstractElement getElement();

    public abstract Value getValue();

    public String getName()
    {
        return name;
    }

    public String getColumnName()
    {
        return name;
    }

    public String getFieldName()
    {
        return name;
    }

    public SqlIdentifier getQualifier()
    {
        return table;
    }

    public boolean isWildcard()
    {
        return "*".equals(getName());
    }

    public boolean isLiteralValue()
    {
        return getElement() instanceof FilterCriteria;
    }

    public boolean hasColumnAlias()
    {
        return hasAlias();
    }

    public String getColumnAlias()
    {
        return getAlias();
    }

    public String getAlias()
    {
        return alias;
    }

    public boolean hasAlias()
    {
        return alias != null && alias.length() > 0;
    }

    public boolean isExplicitAlias()
    {
        return explicitAlias;
    }

    public SqlIdentifier getTable()
    {
        return table;
    }

    public void setTable(SqlIdentifier table)
    {
        this.table = table;
    }

    public String getTableName()
    {
        return table == null ? null : table.getValue();
    }

    public String getDataType()
    {
        Value value = isEmpty() ? getValue() : null;
        if (value == null || value.isNull())
            return null;
        switch (value.getType())
        {
            case ValueType.STRING: return "varchar";
            case ValueType.BOOLEAN: return "bit";
            case ValueType.NUMBER: return "double";
            default: return null;
        }
    }

    public AbstractElement getExpression()
    {
        return getElement();
    }

    public AbstractElement getInner()
    {
        return getElement();
    }

    public boolean matches(String columnName)
    {
        if (columnName == null)
            return false;
        return columnName.equalsIgnoreCase(alias) || columnName.equalsIgnoreCase(name);
    }

    public void accept(Visitor visitor) throws Exception
    {
        visitor.visit(this);
    }

    @Override
    public Value getNode()
    {
        return getValue();
    }

    @Override
    protected void copyFrom(AbstractElement source)
    {
        FieldExpression other = (FieldExpression) source;
        this.name = other.name;
        this.alias = other.alias;
        this.explicitAlias = other.explicitAlias;
        this.table = other.table == null ? null : (SqlIdentifier) other.table.clone();
    }

    @Override
    public String toString()
    {
        return hasAlias() && !alias.equals(name) ? name + " AS " + alias : String.valueOf(name);
    }
}
