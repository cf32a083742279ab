package ZenriRel;

// The result of the current statement of a batch, read through as it is.
public class ResultCursor2 implements Result
{
    private final Result result;

    public ResultCursor2(Statement3 owner, Result result)
    {
        this.result = result;
    }

    @Override
    public boolean previous() throws Exception
    {
        return result.previous();
    }

    @Override
    public boolean next() throws Exception
    {
        return result.next();
    }

    @Override
    public boolean seek(int row) throws Exception
    {
        return result.seek(row);
    }

    @Override
    public void close() throws Exception
    {
        result.close();
    }

    @Override
    public FieldMetadata[] getColumns() throws Exception
    {
        return result.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception
    {
        return result.getValue(column);
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception
    {
        return result.getValue(column, sqlType);
    }

    @Override
    public int getColumnCount()
    {
        return result.getColumnCount();
    }

    @Override
    public int getUpdateCount() throws Exception
    {
        return result.getUpdateCount();
    }

    @Override
    public void setHandler(ResultHandler handler)
    {
        result.setHandler(handler);
    }
}
