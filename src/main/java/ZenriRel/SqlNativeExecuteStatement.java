package ZenriRel;

// A statement that carries SQL text to be run as it is (parsed only when executed).
public class SqlNativeExecuteStatement extends AbstractSourceObject
{
    private final String sql;

    public SqlNativeExecuteStatement(ParseContext context, String sql)
    {
        super(context);
        this.sql = sql;
    }

    public String getSql()
    {
        return sql;
    }

    @Override
    public void execute(Visitor visitor) throws Exception
    {
        visitor.visit(this);
    }

    @Override
    public Object clone()
    {
        SqlNativeExecuteStatement copy = new SqlNativeExecuteStatement(this.connection, this.sql);
        copy.copyFrom(this);
        return copy;
    }
}
