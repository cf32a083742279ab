/*
 * Turns rows from a RowCursor into '^'-delimited byte rows ending in CRLF, with a header row of
 * column names first. The constructor decides which result columns are output. nextRow builds one
 * row per call and pushes it on a stack, so a caller that sends only part of a row can keep the
 * rest with replaceTopRow, or drop rows with discardBuffer. resetBatch makes the next call emit a
 * fresh header, and skipRows reopens the cursor past rows already handled.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Reads the rows of a Bulk API result and formats them as '^'-delimited text rows,
 * starting with a header row of column names.
 */
class BulkQueryReader {
    /**
     * Indexes into the parallel names, columns and relationshipPaths arrays of resultColumns, in
     * output order.
     */
    private final ArrayList<Integer> selectedColumns = new ArrayList();
    private final ApiRequest session;
    private final DescribeResult escaper;
    private final TempTable context;
    private final PolymorphicFieldMapper resultColumns;
    private final BulkValueProcessor formatter;
    private final boolean needsEncoding;
    private final AbstractLoadStatement queryRequest;
    private RowCursor bulkResult;
    private boolean headerWritten = false;
    private int rowsFetched = 0;
    private int batchRowCount = 0;
    /**
     * Rows built but not yet discarded; while this is non-empty, nextRow returns its top row
     * instead of reading a new one.
     */
    private final Stack<ByteAccumulator> bufferStack = new Stack();

    public BulkQueryReader(ApiRequest session, AbstractLoadStatement queryRequest, DescribeResult escaper, TempTable context, RowCursor bulkResult) throws ApiException3 {
        this.session = session;
        this.context = context;
        this.queryRequest = queryRequest;
        this.escaper = escaper;
        SelectQuery query = (SelectQuery)session.getAttribute("query");
        ConnectionSettings connection = (ConnectionSettings)session.getAttribute("connection");
        this.formatter = new BulkValueProcessor(connection, ApiMode.BULK_API_V2);
        this.bulkResult = bulkResult;
        this.resultColumns = new PolymorphicFieldMapper(this.bulkResult, query, connection);
        this.collectColumns(query);
        this.needsEncoding = SalesforceQueryBase.isDisplayNamesEnabled((ProviderApi)connection);
    }

    /**
     * A column with neither metadata nor a relationship path is only checked by validateColumn and
     * left out. Pseudo columns are left out silently, a read-only column for this statement type
     * throws, and every other index is kept.
     */
    private void collectColumns(SelectQuery query) throws ApiException3 {
        String columnName0 = query.getSource().getName();
        FieldMetadata fm;
        StatementType command = query.getStatementType();
        for (int cIndex = 0; cIndex < this.resultColumns.names.length; ++cIndex) {
            fm = this.resultColumns.columns[cIndex];
            if (fm == null && this.resultColumns.relationshipPaths[cIndex] == null) {
                BulkDmlCommand.validateColumn(columnName0, this.escaper, this.resultColumns.names[cIndex]);
                continue;
            }
            if (fm != null && Strings.toBoolean(fm.resolve("IsPseudoColumn"), false)) continue;
            if (BulkDmlCommand.isReadOnlyColumn(fm, command)) {
                throw MessageCatalog2.sqlException("The column '{0}' is readonly or not createable.", fm.getTypeName());
            }
            this.selectedColumns.add(cIndex);
        }
    }

    public boolean hasNext() {
        try {
            // True while a buffered row awaits discard or the cursor holds rows beyond
            // rowsFetched; an empty result with nothing buffered gives false.
            return this.bufferStack.size() > 0 || this.bulkResult.getRowCount() > 0 && this.rowsFetched < this.bulkResult.getRowCount();
        }
        catch (ApiException3 e) {
            throw e;
        }
    }

    public byte[] nextRow() throws ApiException3 {
        ByteAccumulator rowBuffer = new ByteAccumulator();
        // The header is built once per batch and pushed like a data row, so the caller must
        // discard it before the next call can read data.
        if (!this.headerWritten) {
            for (int colIdx : this.selectedColumns) {
                if (rowBuffer.size() != 0) {
                    rowBuffer.append("^");
                }
                String colName = this.resultColumns.names[colIdx];
                // With display names enabled, a name known to the escaper is replaced by its
                // display name with '^' escaped; other names go out unchanged.
                if (this.needsEncoding && this.escaper.indexOf(colName, colName) > -1) {
                    rowBuffer.append(Strings.escapeDelimiter(this.escaper.getDisplayName(colName), "^", true));
                    continue;
                }
                rowBuffer.append(colName);
            }
            this.headerWritten = true;
        } else {
            // a row that was not fully consumed is returned again
            if (this.bufferStack.size() > 0) {
                return this.bufferStack.peek().toByteArray();
            }
            // Each advance is counted both overall, which skipRows and hasNext rely on, and for
            // the current batch.
            this.bulkResult.next();
            ++this.rowsFetched;
            ++this.batchRowCount;
            for (int colIdx : this.selectedColumns) {
                String cellData;
                if (rowBuffer.size() != 0) {
                    rowBuffer.append("^");
                }
                int pos = this.bulkResult.indexOf(this.resultColumns.names[colIdx]);
                FieldMetadata fm = this.resultColumns.columns[colIdx];
                // Columns reached only through a relationship path have no metadata, so they get
                // plain string formatting; the rest are formatted by field type.
                cellData = fm == null && this.resultColumns.relationshipPaths[colIdx] != null ? this.formatter.formatString(this.bulkResult.getString(pos)) : this.formatter.formatValue(fm, this.bulkResult.getString(pos));
                // Empty cells and the formatter's not-available marker are not escaped.
                if (!Strings.isEmpty(cellData) && !this.formatter.isNotAvailable(cellData)) {
                    cellData = Strings.escapeDelimiter(cellData, "^", true);
                }
                // A '^' is added only when the buffer already holds text, so values "a", null and
                // "b" give "a^^b" followed by CRLF.
                if (cellData == null) continue;
                rowBuffer.append(cellData);
            }
        }
        rowBuffer.append("\r\n");
        this.bufferStack.add(rowBuffer);
        return rowBuffer.toByteArray();
    }

    public int getTotalRows() throws ApiException3 {
        return this.bulkResult.getRowCount();
    }

    public int getRowsFetched() {
        return this.rowsFetched;
    }

    public int getBatchRowCount() {
        return this.batchRowCount;
    }

    /**
     * Keeps only what remainingAfter returns for batchSize, so the next nextRow returns the unsent
     * remainder.
     */
    public void replaceTopRow(int batchSize) {
        if (this.bufferStack.size() > 0) {
            this.bufferStack.peek().setData(this.bufferStack.peek().remainingAfter(batchSize));
        }
    }

    /**
     * With all false only the top row is dropped; with all true every buffered row is dropped. An
     * empty stack is left as is.
     */
    public void discardBuffer(boolean all) {
        if (this.bufferStack.size() > 0) {
            if (all) {
                this.bufferStack.clear();
            } else {
                this.bufferStack.pop();
            }
        }
    }

    /**
     * rowsFetched is kept, so reading continues where it stopped while the header is repeated.
     */
    public void resetBatch() {
        this.headerWritten = false;
        this.batchRowCount = 0;
    }

    /**
     * Asking to skip more rows than the result holds throws. The buffer stack and batch count are
     * left untouched.
     */
    public void skipRows(int rowsToSkip) throws ApiException3 {
        this.bulkResult = this.openBulkResult();
        if (rowsToSkip > this.bulkResult.getRowCount()) {
            throw MessageCatalog2.dataSourceException("Bulk data couldn't be retrieved.");
        }
        for (int i = 0; i < rowsToSkip; ++i) {
            this.bulkResult.next();
        }
        this.rowsFetched = rowsToSkip;
    }

    private RowCursor openBulkResult() throws ApiException3 {
        try {
            return BulkDmlStatement.findBulkInfo(this.context, this.queryRequest, true);
        }
        catch (Exception e) {
            throw RteExceptions.wrapWithMessage(e, "Bulk data couldn't be retrieved.");
        }
    }
}
