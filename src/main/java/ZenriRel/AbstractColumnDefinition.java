package ZenriRel;

import java.util.List;

/**
 * Base implementation of <code>ColumnSet</code> that builds its column definitions from the statement of its source.
 */
abstract class AbstractColumnDefinition extends ColumnSetBase {
    /**
     * Creates a new <code>AbstractColumnDefinition</code> instance.
     * 
     * @param source A <code>ColumnSource</code>.
     * @param columns A <code>ColumnDef[]</code> for the column definitions.
     */
    protected AbstractColumnDefinition(final ColumnSource source, final ColumnDef[] columns) {
        super(source, columns);
    }

    /**
     *  Ensures this <code>AbstractColumnDefinition</code> contains column definitions.
     */
    @Override
    public void ensureColumns() {
        // Columns are built lazily, only while none exist yet. Once an array is in place, later
        // calls keep it even if the statement changes. Without a statement the columns stay null
        // or empty, and this call does nothing.
        if ((columns == null || columns.length == 0) && source.getStatement() != null) {
            // The statement is fetched anew for the column list and for the table. Both must come
            // from the same statement, or names and types would not line up.
            columns = createColumnDefinitions(source.getStatement().newColumnList(), source.getStatement().getTable());
        }
    }

    /**
     * Creates an array of <code>ColumnSpec</code>s based on the information held in the specified <code>ExpressionList</code>.
     * 
     * @param columnDef The <code>ExpressionList</code> holding column information.
     * @param expressionBuilder An <code>ExpressionBuilder</code> containing the metadata for the columns.
     * @return An array of <code>ColumnSpec</code>s.
     */
    private ColumnSpec[] createColumnDefinitions(final ExpressionList<Expression2> columnDef, final ExpressionBuilder expressionBuilder) {
        // The result has one entry per expression, in expression order. An empty list gives an
        // empty array, and the next ensureColumns call will try again.
        final ColumnSpec[] columns = new ColumnSpec[columnDef.size()];
        for (int i = 0; i < columnDef.size(); i++) {
            final Expression2 col = columnDef.get(i);
            // Every column gets the same name, alias and value from the builder. Only the
            // position, column name and data type come from the expression; all other arguments
            // are fixed for every column.
            columns[i] = new ColumnSpec(i, expressionBuilder.getName(), expressionBuilder.getAlias(), expressionBuilder.getValue(), (String) null, col.getName(), col.getDataType(), 12,
                    0, 2000, 0, 0, false, false, false, true, true, false, false, (String) null, (String) null, (List) null);
        }
        return columns;
    }

    /**
     * Sets the catalog name.
     * 
     * @param catalogName An <code>String</code> containing the name of the catalog.
     */
    @Override
    public void setCatalogName(final String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * Sets the schema name.
     * 
     * @param schemaName An <code>String</code> containing the name of the schema.
     */
    @Override
    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Sets the metadata listener.
     * 
     * @param listener An <code>MetadataListener</code> instance.
     */
    @Override
    public void setListener(final MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the table name.
     * 
     * @param tableName An <code>String</code> containing the name of the table.
     */
    @Override
    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

}
