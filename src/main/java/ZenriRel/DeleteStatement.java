package ZenriRel;

// DELETE [FROM] table [alias] [WHERE condition]
public class DeleteStatement extends AbstractSourceObject
{
    private Expression whereClause;

    public DeleteStatement(ParseContext context)
    {
        super(context);
    }

    public DeleteStatement(ResultCursor3 cursor, ParseContext context) throws Exception
    {
        super(context);
        cursor.nextRecord();
        if (cursor.peekRecord().matches("FROM"))
            cursor.nextRecord();
        if (cursor.atEnd())
            throw cursor.validationError("Expected table name but statement ended prematurely.");
        SqlIdentifier identifier = IdentifierParser.parseTableIdentifier(cursor, context);
        this.name = identifier.getValue();
        this.table = identifier;
        this.whereClause = IdentifierParser.parseWhereClause(cursor, this);
    }

    @Override
    public Expression getWhereClause()
    {
        return whereClause;
    }

    @Override
    public void setWhereClause(Expression whereClause)
    {
        this.whereClause = whereClause;
    }

    @Override
    public void addWhereClause(Expression condition)
    {
        this.whereClause = this.whereClause == null ? condition : new CompoundCriterion(this.whereClause, LogicalOp.And, condition);
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
        visitor.visit(this);
        if (table != null)
            visitor.visit(table);
        if (whereClause != null)
            visitor.visit(whereClause);
    }

    @Override
    public Object clone()
    {
        DeleteStatement copy = new DeleteStatement((ParseContext) null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractSourceObject source)
    {
        super.copyFrom(source);
        Expression where = ((DeleteStatement) source).whereClause;
        this.whereClause = where == null ? null : (Expression) where.clone();
    }
}
