package ZenriRel;

// INSERT [INTO] table [(columns)] VALUES (...)[, (...)] | INSERT [INTO] table [(columns)] SELECT ...
public class InsertStatement extends AbstractSourceObject
{
    protected String keyword = "INSERT";
    private CloneableList<FieldExpression> columns = new CloneableList<FieldExpression>();
    private CloneableList<CloneableList<AbstractElement>> rows = new CloneableList<CloneableList<AbstractElement>>();
    private AbstractLoadStatement source;

    public InsertStatement(ParseContext context)
    {
        super(context);
    }

    public InsertStatement(ResultCursor3 cursor, ParseContext context) throws Exception
    {
        super(context);
        this.keyword = cursor.nextRecord().text;
        if (cursor.peekRecord().matches("INTO"))
            cursor.nextRecord();
        this.table = IdentifierParser.parseTableIdentifier(cursor, context);
        this.name = this.table.getValue();
        if (cursor.peekRecord().type == TokenType.Open && !IdentifierParser.isSubqueryAhead(cursor))
        {
            this.columns = IdentifierParser.parseColumnList(cursor, this);
            cursor.expect(")");
        }
        if (cursor.peekRecord().matches("VALUES"))
        {
            cursor.nextRecord();
            parseRows(cursor);
        }
        else if (IdentifierParser.isSubqueryAhead(cursor))
        {
            this.source = IdentifierParser.parseSelectStatement(cursor, context);
        }
        else
        {
            throw cursor.validationError(MessageFormatter.format("Incorrect syntax near '{0}'.", cursor.peekRecord().image));
        }
    }

    private void parseRows(ResultCursor3 cursor) throws Exception
    {
        while (true)
        {
            cursor.expect("(");
            CloneableList<AbstractElement> row = new CloneableList<AbstractElement>();
            while (true)
            {
                AbstractElement value = IdentifierParser.parseExpression(cursor, this);
                if (value == null)
                    throw cursor.validationError(MessageFormatter.format("Expected a value but found '{0}'.", cursor.peekRecord().image));
                row.add(value);
                if (!cursor.peekRecord().matches(","))
                    break;
                cursor.nextRecord();
            }
            cursor.expect(")");
            if (!this.columns.isEmpty() && row.size() != this.columns.size())
                throw cursor.validationError("SQL column count does not match.");
            this.rows.add(row);
            if (!cursor.peekRecord().matches(","))
                return;
            cursor.nextRecord();
        }
    }

    public String getKeyword()
    {
        return keyword;
    }

    public CloneableList<FieldExpression> getColumns()
    {
        return columns;
    }

    @Override
    public CloneableList<FieldExpression> newColumnList()
    {
        return columns;
    }

    @Override
    public void setColumns(CloneableList<FieldExpression> columns)
    {
        this.columns = columns;
    }

    public void setValues(CloneableList<? extends FieldExpression> values)
    {
        this.columns = new CloneableList<FieldExpression>();
        CloneableList<AbstractElement> row = new CloneableList<AbstractElement>();
        for (FieldExpression value : values)
        {
            this.columns.add(value);
            row.add(value.getElement());
        }
        this.rows = new CloneableList<CloneableList<AbstractElement>>();
        this.rows.add(row);
    }

    public CloneableList<CloneableList<AbstractElement>> getRows()
    {
        return rows;
    }

    public CloneableList<CloneableList<AbstractElement>> getValues()
    {
        return rows;
    }

    public CloneableList<FieldExpression> getFields()
    {
        return getFields(0);
    }

    public CloneableList<FieldExpression> getFields(int row)
    {
        CloneableList<FieldExpression> fields = new CloneableList<FieldExpression>();
        CloneableList<AbstractElement> values = rows.size() <= row ? null : rows.get(row);
        for (int i = 0; i < columns.size(); i++)
        {
            FieldExpression column = columns.get(i);
            fields.add(new FieldExpression2(column.getQualifier(), column.getName(), values == null || i >= values.size() ? null : values.get(i)));
        }
        return fields;
    }

    public AbstractLoadStatement getSelect()
    {
        return source;
    }

    public void setSource(AbstractLoadStatement source)
    {
        this.source = source;
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
        visitor.visit(this);
        if (this.table != null)
            visitor.visit(this.table);
        for (FieldExpression column : columns)
            column.accept(visitor);
        for (CloneableList<AbstractElement> row : rows)
        {
            for (AbstractElement value : row)
            {
                if (value != null)
                    value.accept(visitor);
            }
        }
        if (source != null)
            source.execute(visitor);
    }

    @Override
    public Object clone()
    {
        InsertStatement copy = new InsertStatement(this.connection);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractSourceObject other)
    {
        super.copyFrom(other);
        InsertStatement insert = (InsertStatement) other;
        this.keyword = insert.keyword;
        this.columns = new CloneableList<FieldExpression>();
        for (FieldExpression column : insert.columns)
            this.columns.add((FieldExpression) column.clone());
        this.rows = new CloneableList<CloneableList<AbstractElement>>();
        for (CloneableList<AbstractElement> row : insert.rows)
        {
            CloneableList<AbstractElement> copy = new CloneableList<AbstractElement>();
            for (AbstractElement value : row)
                copy.add(value == null ? null : (AbstractElement) value.clone());
            this.rows.add(copy);
        }
        this.source = insert.source == null ? null : (AbstractLoadStatement) insert.source.clone();
    }
}
