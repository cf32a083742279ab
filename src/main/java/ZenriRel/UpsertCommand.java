package ZenriRel;

import java.sql.PreparedStatement;

class UpsertCommand extends AbstractWriteCommand
{
    public UpsertCommand(Session inSession, Logger inLogger, int phase)
    {
        super(inSession, inLogger, phase);
    }

    @Override
    public IntRunBuffer execute(
        QueryResult records,
        SqlIdentifier table,
        FieldMetadata[] columns,
        Integer[] matchIndexesObj,
        ExecutionOptions options) throws Exception
    {
        PreparedStatement statement = null;
        IntRunBuffer results = null;

        try
        {
            synchronized (this.session.getLock())
            {
                statement = prepare(table, columns, matchIndexesObj, options);
                ExecutionOptions runOptions = options.copyOptions();

                if (runOptions.timeout < 0)
                    runOptions.timeout = 0;

                boolean autocommitState = this.session.isAutoCommit();

                try
                {
                    try
                    {
                        TraceSupport.begin(this.session, false, options.enabled, this.logger);

                        try
                        {
                            this.session.beforeExecute(table, options);
                            results = runStatement(statement, records, columns, matchIndexesObj, runOptions);
                        }

                        finally
                        {
                            this.session.afterExecute(table, options);
                        }

                        TraceSupport.end(this.session, false, options.enabled, this.logger);
                    }
                    catch (Exception ex)
                    {
                        TraceSupport.fail(this.session, true, options.enabled, this.logger, ex);

                        throw ex;
                    }
                }

                finally
                {
                    TraceSupport.restore(this.session, autocommitState);
                }
            }
        }

        finally
        {
            if (statement != null)
                statement.close();
        }

        if (results == null)
            results = new IntRunBuffer();

        return results;
    }

    @Override
    protected String buildSql(SqlIdentifier table, FieldMetadata[] columns, Integer[] matchIndexes, ExecutionOptions options) throws Exception
    {
        return null;
    }

    @Override
    protected PreparedStatement prepare(SqlIdentifier table, FieldMetadata[] columns, Integer[] matchIndexes, ExecutionOptions options) throws Exception
    {
        if (this.logger != null)
        {
            this.logger.log(
                4,
                LogCategory.SQL.forOperation(this.session.getProductName()),
                "Preparing upsert statement.");
        }

        return this.session.buildStatement(table, columns, matchIndexes);
    }

    @Override
    protected void addToBatch(PreparedStatement statement, Object[] row, int[] columnLengths) throws Exception
    {
        this.session.bindValues(statement, row);
        statement.addBatch();
    }
}
