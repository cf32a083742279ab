/*
 * Cursor that reads query results page by page: a PagedQueryCursor fetches rows and a
 * ResultPageQueue holds the buffered pages, which is also placed on the request as
 * QueryPageBuffer. next keeps calling fetchRows until the queue reports results, then takes one
 * record with the timeout derived from the statement settings, adds its size to rowCount and
 * records statistics. getRows, getColumnRows, getDescribe and getError go straight to the
 * executor, and close shuts the executor before clearing the queue.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.List;

public class PagedQueryCursor2 implements SchemaSource
{
    private AbstractQueryCursor queryExecutor;
    private PageQueue pageBuffer;
	private ResultRecord currentRecord;
    private ConnectionContext config;
    private long rowCount;
    /**
     * Lets the first call to next fetch without asking the executor whether more rows exist.
     */
    private boolean firstPage;
    private long startTime;
    private ExecuteCommand listener;
    private final int timeoutMillis;

    public PagedQueryCursor2(CursorSource session, ConnectionContext config, ApiRequest request, Hashtable columnIndex, Statement2 select, ExecuteCommand listener, Object query2, int flags) throws ParseException
    {
        this.config = config;
        this.queryExecutor = new PagedQueryCursor(session, config, request, columnIndex, select, listener, query2, flags);
        // Queue capacity comes from PageBufferMaxPages, 5 when unset.
        this.pageBuffer = new ResultPageQueue(config.getIntProperty(ConnectionProperty.PageBufferMaxPages, 5), config);
        this.firstPage = true;
        queryExecutor.initialize();
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
        
        DataStatementConfig ds = queryExecutor.statementConfig;
        // Converts the statement timeout: a positive value is taken as seconds (30 becomes 30000),
        // zero or negative becomes -1, and no timeout at all gives 0.
        if (ds.hasTimeout())
        {
            int l = ds.getTimeoutOr(0);
            if (l <= 0)
            {
                l = -1;
            }
            else
            {
                l *= 1000;
            }
            this.timeoutMillis = l;
        }
        else
        {
            this.timeoutMillis = 0;
        }

        request.setAttribute("QueryPageBuffer", this.pageBuffer);
    }

	@Override
	public ResultRecord getSchema() throws ParseException
	{
	    return this.currentRecord;
	}

    @Override
    public void close() throws Exception
    {
        this.queryExecutor.close();
        this.pageBuffer.clear();
    }

    @Override
    public boolean next() throws Exception
    {
        long start = System.currentTimeMillis();

        // Returns false only once a fetch has already happened, the executor reports no more rows
        // and the queue is still empty.
        while(!this.pageBuffer.hasResults())
        {
            if(!this.firstPage && !this.queryExecutor.hasNext())
            {
                return false;
            }

            this.firstPage = false;
            this.queryExecutor.fetchRows();
        }

        // take can give null, in which case next returns false and getSchema then returns null.
        this.currentRecord = this.pageBuffer.take(this.timeoutMillis);
        if (this.currentRecord == null)
        {
        	return false;
        }

        // Counts the record's size rather than one per call, so a record of size 200 adds 200.
        this.rowCount += this.currentRecord.size();
        // Uses this call's start time, so the statistics cover only this call to next.
        logStatistics(getCursorName(), this.currentRecord.size(), start);
        
        return true;
    }

    @Override
    public String getCursorName() throws Exception
    {
        return this.queryExecutor.getStatementText();
    }

    @Override
    public List<ConfigMap> getRows() throws Exception
    {
        // Fetches from the executor directly, without going through the page queue.
        return this.queryExecutor.fetchRows();
    }

    @Override
    public List<ConfigMap> getColumnRows() throws Exception
    {
        return this.queryExecutor.getBufferedRows();
    }

    @Override
    public DescribeResult getDescribe() throws Exception
    {
        return this.queryExecutor.describe();
    }

    @Override
    public Exception getError()
    {
        return this.queryExecutor.getError();
    }

    private void logStatistics(String statement, int count, long start)
    {
        FieldLabelResolver.recordStatistics(this.config, statement, count, start);
    }

}
