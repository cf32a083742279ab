/*
 * Runs a fixed array of statements one at a time as a single statement. next moves to the
 * following entry and copies its metadata, parameters and properties onto this object. execute
 * runs the current entry and wraps its result in a ResultCursor2. close closes every statement,
 * even after a failure, and rethrows the first exception.
 */
package ZenriRel;

public class StatementBatch extends Statement3
{

    public StatementBatch(BindOptions bindOptions, Statement3 statementArray[])
            throws Exception
    {
        index = -1;
        this.bindOptions = bindOptions;
        statements = statementArray;
        result = null;
        index = 0;
    }

    public boolean next() throws Exception
    {
        index++;
        // Running past the end sets index to -2, so later calls stay out of range and keep
        // returning false.
        if(index <= -1 || index >= statements.length)
        {
            metadata = null;
            index = -2;
            return false;
        } else
        {
            Statement3 soqlobject = current();
            metadata = soqlobject.getMetadata();
            parameters = soqlobject.getParameters();
            properties = soqlobject.getProperties();
            return true;
        }
    }

    public Statement3 current()
    {
        if(statements == null)
            return null;
        if(index >= statements.length || index < 0)
            return null;
        else
            return statements[index];
    }

    @Override
    public Result execute(ElementList elementlist)
            throws Exception
    {
        elements = elementlist;
        Statement3 soqlobject = current();
        if(soqlobject == null)
            throw QueryException.create(ErrorCategory.STMT, "No statement to execute.");
        Result result = soqlobject.execute(elements);
        this.result = new ResultCursor2(this, result);
        return this.result;
    }

    @Override
    public int getFlags()
    {
        int i = 0;
        if(statements != null)
        {
            // The result is the bitwise OR of all statements' flags; e.g. 1 and 4 give 5, and with
            // no array it is 0.
            for(Statement3 soqlobject : statements)
                i |= soqlobject.getFlags();

        }
        return i;
    }

    @Override
    public void close()
            throws Exception
    {
        Exception exception = null;
        if(statements != null)
        {

            // Each statement is closed even when an earlier one throws; only the first exception
            // is kept.
            for(Statement3 soqlobject : statements)
                try
                {
                    soqlobject.close();
                }
                catch(Exception exception1)
                {
                    if(exception == null)
                        exception = exception1;
                }

            // After close, current returns null and execute fails.
            index = -1;
            statements = null;
            metadata = null;
        }
        if(exception != null)
            throw exception;
        else
            return;
    }

    @Override
    public Result getAlternate()
            throws Exception
    {
        return null;
    }

    private Statement3 statements[];
    private ResultCursor2 result;
    private int index;
}
