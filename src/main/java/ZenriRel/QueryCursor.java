package ZenriRel;

// Reads the rows of a query result: c() the column count, a() the next row, b(i) the i-th value as text.
public class QueryCursor
{
    private final Result result;

    public QueryCursor(Result result)
    {
        this.result = result;
    }

    public int c() throws ApiException3
    {
        try
        {
            return result == null ? 0 : result.getColumns().length;
        }
        catch (Exception e)
        {
            throw RteExceptions.dataSourceException(e);
        }
    }

    public boolean a() throws ApiException3
    {
        try
        {
            if (result != null && result.next())
                return true;
            if (result != null)
                result.close();
            return false;
        }
        catch (Exception e)
        {
            throw RteExceptions.dataSourceException(e);
        }
    }

    public String b(int column) throws ApiException3
    {
        try
        {
            Object value = result.getValue(column, java.sql.Types.VARCHAR);
            return value == null ? null : value.toString();
        }
        catch (Exception e)
        {
            throw RteExceptions.dataSourceException(e);
        }
    }
}
