package ZenriRel;

// CALL procedure(arg, ...): the procedure's identifier and name, with its arguments as the statement's parameters.
public class CallStatement extends AbstractSourceObject
{
    protected String procedureName;
    protected SqlIdentifier procedureBody;

    public CallStatement(ParseContext context)
    {
        super(context);
    }

    public void setIdentifier(SqlIdentifier identifier)
    {
        this.procedureBody = identifier;
        this.table = identifier;
    }

    public void setProcedureName(String procedureName)
    {
        this.procedureName = procedureName;
        this.name = procedureName;
    }

    public void setParameters(ExpressionList<FilterCriteria> arguments)
    {
        this.parameters.clear();
        if (arguments != null)
            this.parameters.addAll(arguments);
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
        visitor.visit(this);
        if (procedureBody != null)
            procedureBody.accept(visitor);
        for (FilterCriteria argument : parameters)
        {
            if (argument != null)
                argument.accept(visitor);
        }
    }

    @Override
    public Object clone()
    {
        CallStatement copy = new CallStatement(this.connection);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractSourceObject other)
    {
        super.copyFrom(other);
        if (other instanceof CallStatement)
        {
            this.procedureName = ((CallStatement) other).procedureName;
            this.procedureBody = ((CallStatement) other).procedureBody;
        }
    }
}
