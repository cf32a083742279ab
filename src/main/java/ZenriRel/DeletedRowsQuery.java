/*
 * Runs a deleted-records query against one table and turns each returned record into a delete-by
 * row. It describes the table and settles on an id column plus an optional time column, taken from
 * the where clause or from table metadata. It then hands control to the callback with itself as
 * row handler. If no record arrives, it writes schema rows for those columns instead.
 */
package ZenriRel;

class DeletedRowsQuery extends SalesforceQueryBase implements ActionHandler, ExecuteOptions {
    private final ActionHandler callback;
    private String columns;
    private String timeColumn;
    private String idColumn;
    private boolean hasTimeColumn;
    /**
     * Set by process on the first returned record; if it stays false after the run, execute emits
     * schema rows.
     */
    private boolean deleteMode = false;

    public DeletedRowsQuery(ActionHandler cb) {
        callback = cb;
    }

    @Override
    public void execute(ApiRequest connection) throws ApiException3 {
        // Must run before the inherited query and connection fields are read below.
        initialize(connection);
        String tableName = query.getTable().getDisplayName();
        DescribeResult describe = ConfigParser.describeTable(this.connection, tableName);
        String timeColumn = findTimeColumn(describe);
        boolean isTimeColumnMissing = Strings.isNullOrEmpty(timeColumn);
        String idColumn = findIdFieldName(stripNames, describe);
        // With id column Id and time column LastModified this gives "Id,LastModified"; with no
        // time column it is just "Id".
        columns = idColumn + (isTimeColumnMissing ? "" : "," + timeColumn);
        this.timeColumn = Strings.normalizeName(timeColumn);
        this.idColumn = Strings.normalizeName(idColumn);
        // A DeletedRecordsQuery callback receives the column list itself, and the per-row time
        // value is then never written. Other callbacks get the time value whenever a time column
        // was found.
        if (this.callback instanceof DeletedRecordsQuery) {
            hasTimeColumn = false;
            ((DeletedRecordsQuery) this.callback).setSelectColumns(columns);
        }
        else {
            hasTimeColumn = !Strings.isNullOrEmpty(timeColumn);
        }
        
        // The callback drives the query and calls process once per returned record.
        connection.execute(this.callback, this.settings, this);

        // No rows were returned, so only the schema is written.
        if (!deleteMode) {
            writeColumnMeta(tableName, idColumn, "string");
            if (!isTimeColumnMissing) {
                writeColumnMeta(tableName, timeColumn, "datetime");
            }
        }
    }

    // Emits a schema row describing one result column.
    private void writeColumnMeta(String tableName, String columnName, String type) throws ApiException3 {
        context.put("@isschema", "true");
        context.getMeta().put("TableName", tableName);
        context.getMeta().put("DataTypeName", type);
        context.getMeta().put("ColumnName", columnName);
        context.commitRow();
    }

    /**
     * With no where clause, the time column comes from the table's time-check field. Otherwise it
     * is pulled from the where clause.
     */
    private String findTimeColumn(DescribeResult describe) throws ApiException3 {
        Expression criteria = query.getWhereClause();
        if (criteria == null) {
            return findTimeCheckFieldName(stripNames, describe);
        }
        return criteria == null
            ? findTimeCheckFieldName(stripNames, describe)
            : findTimeColumnFrom(criteria, describe);
    }


    /**
     * An AND of two conditions is verified and yields the column of its left operand, which is
     * cast to an equality condition. A single comparison is verified and yields its own column.
     * Any other shape throws.
     */
    private String findTimeColumnFrom(Expression expr, DescribeResult describe) throws ApiException3 {
        if (expr instanceof CompoundCriterion) {
            CompoundCriterion logical = (CompoundCriterion) expr;
            GetDeletedQueryHandler.verifyLogicalAnd(logical, describe);
            return ((EqualityCondition) logical.getLeft()).getColumnName();
        }
        if (expr instanceof EqualityCondition) {
            EqualityCondition comparison = (EqualityCondition) expr;
            GetDeletedQueryHandler.verifyTimeComparison(comparison, describe);
            return comparison.getColumnName();
        }
        throw MessageCatalog2.sqlException("The GetDeleted query should be of the form: GETDELETED FROM TABLE WHERE [timestamp column] > 'StartDateTime' AND [timestamp column] < 'EndDateTime'. The timestamp field must match the table’s time-check column as defined in metadata (SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'TableName' AND IsTimeCheckColumn = 'true').");
    }

    @Override
    public String getOperationName() {
        return null;
    }

    @Override
    public void process(ConfigMap row) throws ApiException3 {
        // Marks that rows arrived, so execute skips the schema-only output.
        deleteMode = true;
        // Drops the "*" meta entry before filling the row with the DELETEBY column list and
        // values.
        context.getMeta().remove("*");
        context.put("DELETEBY", columns);
        // Record fields id and deletedDate are written under the normalized column names computed
        // in execute.
        context.put(idColumn, row.getValue("id"));
        if (hasTimeColumn) {
            context.put(timeColumn, row.getValue("deletedDate"));
        }
        context.commitRow();
    }
}
