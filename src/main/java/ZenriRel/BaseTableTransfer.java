package ZenriRel;

import java.sql.PreparedStatement;
import java.sql.Statement;

// Copies the rows of a source result into a destination table through batched prepared inserts; a subclass decides the route the rows take.
abstract class BaseTableTransfer {
    protected final TransferMode mode;
    protected final DbConnection destination;
    protected final LogListener logger;
    protected final int batchSize;
    protected BulkCopy bulkCopy;

    protected BaseTableTransfer(TransferMode mode, TransferContext context, int batchSize) {
        this.mode = mode;
        this.destination = context.getDestination();
        this.logger = context.getLogger();
        this.batchSize = batchSize > 0 ? batchSize : 1;
    }

    public abstract IntRunBuffer transferRows(QueryResult sourceRows, ExpressionBuilder destTable, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception;

    protected abstract String buildInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception;

    protected PreparedStatement prepareInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception {
        String sql = buildInsertStatement(table, columns, mappedIndexes, options).replaceAll("@p\\d+", "?");
        return destination.prepareStatement(sql);
    }

    protected IntRunBuffer insertRows(PreparedStatement insertStatement, QueryResult sourceRows, ColumnDef[] columns, Integer[] mappedIndexes, ExecutionOptions options) throws Exception {
        if (options.timeout > 0) {
            insertStatement.setQueryTimeout(Math.max(1, options.timeout / 1000));
        }
        int mapped = 0;
        for (Integer index : mappedIndexes) {
            if (index != -1) {
                mapped++;
            }
        }
        int[] columnTypes = new int[mapped];
        for (int i = 0, k = 0; i < mappedIndexes.length; i++) {
            if (mappedIndexes[i] != -1) {
                columnTypes[k++] = columns[mappedIndexes[i]].getDataType();
            }
        }
        IntRunBuffer rows = new IntRunBuffer();
        int pending = 0;
        while (sourceRows.next()) {
            Object[] row = new Object[mapped];
            for (int i = 0, k = 0; i < mappedIndexes.length; i++) {
                if (mappedIndexes[i] != -1) {
                    row[k++] = sourceRows.getValue(i);
                }
            }
            addBatchRow(insertStatement, row, columnTypes);
            if (++pending >= batchSize) {
                rows.append(flushBatchedRows(insertStatement));
                pending = 0;
            }
        }
        if (pending > 0) {
            rows.append(flushBatchedRows(insertStatement));
        }
        return rows;
    }

    protected void addBatchRow(PreparedStatement insertStatement, Object[] row, int[] columnTypes) throws Exception {
        for (int i = 0; i < row.length; i++) {
            if (row[i] == null) {
                insertStatement.setNull(i + 1, columnTypes[i]);
            } else {
                insertStatement.setObject(i + 1, row[i], columnTypes[i]);
            }
        }
        insertStatement.addBatch();
    }

    protected IntRunBuffer flushBatchedRows(PreparedStatement insertStatement) throws Exception {
        int[] counts = insertStatement.executeBatch();
        IntRunBuffer rows = new IntRunBuffer();
        rows.flags = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0 || counts[i] == Statement.SUCCESS_NO_INFO) {
                rows.flags[i] = 1;
                rows.filledCount++;
            } else {
                rows.skippedCount++;
            }
        }
        return rows;
    }
}
