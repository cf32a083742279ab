/*
 * Runs an upsert through the bulk-execution base. execute() prepares, resolves the table when a
 * name is given, and prepares the upsert only for writable sessions that need it. Multi-row
 * inserts pick a batch mode from the connection settings and the operation, and buildSql emits an
 * INSERT fed by a SELECT of the same columns.
 */
package ZenriRel;

public class UpsertExecutor extends BulkExecutor {
    @Override
    public void execute() throws Exception {
        // A finished context skips every step, including building the result.
        if (context.isDone()) {
            return;
        }
        prepare();
        if (hasTableName()) {
            table = resolveTable();
        }
        // Upsert preparation runs only when the session is writable and needsPrepare is true.
        if (!(context.getSession().isReadOnly() || needsPrepare == false)) {
            prepareUpsert();
        }
        result = buildResult();
    }

    @Override
    protected int resolveBatchMode(SalesforceMetadataProvider metadata, AbstractSourceObject statement) throws Exception {
        if (statement instanceof InsertStatement) {
            // Zero or one row gives mode 0. General mode is checked before the bulk test, so a
            // five-row insert gives 3 under General, 1 for BULK_UPSERT, and 2 otherwise.
            if (((InsertStatement) statement).getRows().size() <= 1) {
                return 0;
            }
            if (StringUtils.equalsIgnoreCase("General", context.getSetting(ConnectionProperty.BatchOperationMode))) {
                return 3;
            }
            if (useBulkApi()) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    @Override
    public void finishRun() throws Exception {
        super.finishRun();
        // The UPSERT step is logged only when a key is used and a target exists.
        if (!this.useKey || this.handle.getTarget() == null) {
            return;
        }
        logStep(8, "UPSERT");
    }

    @Override
    protected boolean useBulkApi() {
        return StringUtils.equals(this.context.getOperation(this.handle.getName()), "BULK_UPSERT") && !StringUtils.equalsIgnoreCase("General", this.context.getSetting(ConnectionProperty.BatchOperationMode));
    }

    @Override
    protected boolean hasTarget() {
        return (this.handle == null || this.handle.getTarget() == null || this.handle.getTarget().getSource() == null) ? false : true;
    }

    @Override
    protected SqlIdentifier getTargetTable() {
        if (this.handle == null || this.handle.getTarget() == null || this.handle.getTarget().getSource() == null) {
            return null;
        }
        return this.handle.getTarget().getSource().getTable();
    }

    @Override
    protected String buildSql(CloneableList<FieldExpression> columns, FieldMetadata[] providerColumns) throws Exception {
        InsertStatement insert = new InsertStatement(null);
        insert.setTable(this.table);
        insert.setColumns(columns);
        AbstractLoadStatement load = new SelectStatement(null);
        load.setEndExpr(SubqueryBuilder.forTable(this.table));
        load.setColumns(columns);
        insert.setSource(load);
        SqlWriter writer = SqlWriter.create();
        writer.write(insert);
        return writer.toSql();
    }
}
