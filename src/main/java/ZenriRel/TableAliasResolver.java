package ZenriRel;

import java.util.List;

// Binds column qualifiers that name the alias of the FROM table to that table.
class TableAliasResolver {
    private final TableAliasResolver parent;
    private final List<Exception> errors;

    TableAliasResolver(TableAliasResolver parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public void resolve(AbstractLoadStatement statement, SalesforceMetadataProvider metadata, NodeExpression node) {
        SqlIdentifier table = statement.getTable();
        if (table != null && table.isAliased()) {
            for (FieldExpression column : statement.newColumnList()) {
                SqlIdentifier qualifier = column.getTable();
                if (qualifier != null && qualifier != table && qualifier.getValue() != null
                        && qualifier.getValue().equalsIgnoreCase(table.getSchema())) {
                    column.setTable(table);
                }
            }
        }
        if (parent != null) {
            parent.resolve(statement, metadata, node);
        }
    }
}
