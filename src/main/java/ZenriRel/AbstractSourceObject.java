package ZenriRel;

public abstract class AbstractSourceObject implements DeepCloneable, ApiMarker, SqlStatement
{
    protected ParseContext connection;
    protected String name;
    protected SqlIdentifier table;
    protected ExpressionList<FilterCriteria> parameters = new ExpressionList<FilterCriteria>();
    protected String procedureName;
    protected SqlIdentifier procedureBody;

    protected AbstractSourceObject(ParseContext connection)
    {
        this.connection = connection;
    }

    public abstract void execute(Visitor visitor) throws Exception;

    @Override
    public abstract Object clone();

    public ParseContext getConnection()
    {
        return connection;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SqlIdentifier getTable()
    {
        return table;
    }

    public void setTable(SqlIdentifier table)
    {
        this.table = table;
    }

    public void setTable(ExpressionBuilder table)
    {
        setTable(SqlIdentifier.builderWithParts(table.getName(), table.getAlias(), table.getValue()).build());
    }

    public ExpressionList<FilterCriteria> getChildren()
    {
        return parameters;
    }

    public ExpressionList<FilterCriteria> getParameters()
    {
        return parameters;
    }

    public CloneableList<FieldExpression> getColumns()
    {
        return newColumnList();
    }

    public ExpressionList<FieldExpression> getSelectList()
    {
        ExpressionList<FieldExpression> list = new ExpressionList<FieldExpression>();
        list.addAll(newColumnList());
        return list;
    }

    public String getTableName()
    {
        return table == null ? name : table.getValue();
    }

    public String getDisplayName()
    {
        if (IdentifierParser.hasValue(name))
            return name;
        SqlIdentifier root = table == null ? null : table.getRoot();
        return root != null && root.getValue() != null ? root.getValue() : "";
    }

    public boolean isValid()
    {
        return table != null && !Strings.isNullOrEmpty(table.getValue());
    }

    public TableReference getTableReference()
    {
        return new TableReference(getWhere());
    }

    public boolean isAggregate()
    {
        return false;
    }

    public Expression toExpression()
    {
        return getWhere();
    }

    public CloneableList<FieldExpression> newColumnList()
    {
        return new CloneableList<FieldExpression>();
    }

    public void setColumns(CloneableList<FieldExpression> columns)
    {
    }

    public Expression getWhereClause()
    {
        return null;
    }

    public void setWhereClause(Expression whereClause)
    {
    }

    public void addWhereClause(Expression whereClause)
    {
    }

    public Expression getWhere()
    {
        return getWhereClause();
    }

    public Expression getCriteria()
    {
        return getWhereClause();
    }

    public void setWhere(Expression where)
    {
        setWhereClause(where);
    }

    public FieldExpression findColumn(String tableName, String columnName)
    {
        if (columnName == null)
            return null;
        SqlIdentifier found = tableName == null || tableName.length() == 0 ? null : findTable(tableName);
        if (found != null && found.hasNested())
        {
            FieldExpression nested = found.getNestedQuery().findColumn(null, columnName);
            if (nested != null)
                return nested;
        }
        for (FieldExpression column : newColumnList())
        {
            SqlIdentifier owner = column.getTable();
            if (found != null && owner != null && !sameTable(tableName, owner) && !sameTable(found.getValue(), owner) && !sameTable(found.getSchema(), owner))
                continue;
            if (column instanceof FieldExpression2 ? column.matches(columnName) : columnName.equalsIgnoreCase(column.getName()))
                return column;
        }
        return null;
    }

    private static boolean sameTable(String name, SqlIdentifier table)
    {
        return name != null && (name.equals(table.getValue()) || name.equals(table.getSchema()));
    }

    public SqlIdentifier findTable(String tableName)
    {
        if (table == null || tableName == null)
            return table;
        if (tableName.equalsIgnoreCase(table.getSchema()) || tableName.equalsIgnoreCase(table.getValue()))
            return table;
        return null;
    }

    protected void copyFrom(AbstractSourceObject other)
    {
        this.connection = other.connection;
        this.name = other.name;
        this.table = other.table;
        this.parameters = other.parameters == null ? null : new ExpressionList<FilterCriteria>();
        if (other.parameters != null)
            this.parameters.addAll(other.parameters);
        this.procedureName = other.procedureName;
        this.procedureBody = other.procedureBody;
    }

    @Override
    public String toString()
    {
        try
        {
            SqlWriter writer = SqlWriter.create();
            writer.write(this);
            return writer.getText();
        }
        catch (Exception e)
        {
            return Strings.getErrorMessage(e);
        }
    }
}
