/*
 * Supplies a column definition built from a field expression's name and alias. It reports itself
 * as always enabled, and getValue and getName always return null for every row.
 */
package ZenriRel;

import java.util.List;

class ColumnSpecProvider implements ColumnValueSource {
    private FieldExpression config;

    public ColumnSpecProvider(FieldExpression conn) {
        this.config = conn;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Object getValue(Result row, int column) throws Exception {
        return null;
    }

    @Override
    public String getName(Result row) throws Exception {
        return null;
    }

    @Override
    public FieldMetadata getColumnSpec() {
        // A new metadata object is built on every call. Only the column name and alias come from
        // the expression; every other argument is a fixed literal.
        FieldMetadata col = new FieldMetadataExt(-1, "", "", "", "", config.getColumnName(), config.getColumnAlias(), 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, (String) null, (String) null, (List) null);
        return col;
    }
}
