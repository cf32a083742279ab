/*
 * Writes rows to a destination as a batched upsert. The destination builds the prepared statement
 * and binds each row's values. transferRows runs the load under the destination's lock inside a
 * transaction and calls beforeInsert and afterInsert around the rows. It commits on success and
 * rolls back on any exception, then restores the original auto-commit state and closes the
 * statement.
 */
package ZenriRel;

import java.sql.PreparedStatement;

class UpsertCommand extends BaseTableTransfer
{
    public UpsertCommand(TransferMode mode, TransferContext context, int batchSize)
    {
        super(mode, context, batchSize);
    }

    @Override
    public IntRunBuffer transferRows(
        QueryResult records,
        ExpressionBuilder table,
        ColumnDef[] columns,
        Integer[] matchIndexesObj,
        ExecutionOptions options) throws Exception
    {
        PreparedStatement statement = null;
        IntRunBuffer results = null;

        try
        {
            // Preparing, inserting and committing all happen while holding the destination's lock,
            // so other code that synchronizes on that lock cannot run inside this transaction.
            synchronized (this.destination.getLock())
            {
                statement = prepareInsertStatement(table, columns, matchIndexesObj, options);
                // The options are copied so the timeout change applies only to this run; a
                // negative timeout such as the default -1 becomes 0.
                ExecutionOptions runOptions = options.copyOptions();

                if (runOptions.timeout < 0)
                    runOptions.timeout = 0;

                // Saved before the transaction starts, so the outer finally can restore it whether
                // the transfer succeeds or fails.
                boolean autocommitState = this.destination.getAutoCommit();

                try
                {
                    try
                    {
                        TransactionHelper.beginTransaction(this.destination, false, options.enabled, this.logger);

                        try
                        {
                            // afterInsert runs in a finally block, so it is paired with
                            // beforeInsert even when insertRows throws; that exception then
                            // reaches the rollback handler.
                            this.destination.beforeInsert(table, options);
                            results = insertRows(statement, records, columns, matchIndexesObj, runOptions);
                        }

                        finally
                        {
                            this.destination.afterInsert(table, options);
                        }

                        TransactionHelper.commit(this.destination, false, options.enabled, this.logger);
                    }
                    catch (Exception ex)
                    {
                        // Covers failures from begin, insert, afterInsert and commit, and rethrows
                        // the original exception after the rollback.
                        TransactionHelper.rollback(this.destination, true, options.enabled, this.logger, ex);

                        throw ex;
                    }
                }

                finally
                {
                    TransactionHelper.restoreAutoCommit(this.destination, autocommitState);
                }
            }
        }

        finally
        {
            // Closed after the lock is released and auto-commit is restored; statement is still
            // null if preparing it threw.
            if (statement != null)
                statement.close();
        }

        // If insertRows returns null, callers get an empty buffer instead of null.
        if (results == null)
            results = new IntRunBuffer();

        return results;
    }

    @Override
    protected String buildInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] matchIndexes, ExecutionOptions options) throws Exception
    {
        // Statements for this class are prepared through the destination in
        // prepareInsertStatement, which does not call this method.
        return null;
    }

    @Override
    protected PreparedStatement prepareInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] matchIndexes, ExecutionOptions options) throws Exception
    {
        if (this.logger != null)
        {
            // Logs at level 4, under an SQL category named after the destination's product, only
            // when a logger is set.
            this.logger.log(
                4,
                LogCategory.SQL.forOperation(this.destination.getProductName()),
                "Preparing upsert statement.");
        }

        return this.destination.buildStatement(table, columns, matchIndexes);
    }

    @Override
    protected void addBatchRow(PreparedStatement statement, Object[] row, int[] columnLengths) throws Exception
    {
        // The destination binds the row's values, and then the row is added to the statement's
        // batch.
        this.destination.bindValues(statement, row);
        statement.addBatch();
    }
}
