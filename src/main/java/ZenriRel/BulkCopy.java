package ZenriRel;

// A destination's bulk loader: rows of a source written in one pass into a table with the given columns.
public interface BulkCopy {
    void setTable(ExpressionBuilder table);

    String getTableName();

    void setColumns(ColumnDef[] columns);

    ColumnDef[] getColumns();

    void write(BulkCopySource source) throws Exception;
}
