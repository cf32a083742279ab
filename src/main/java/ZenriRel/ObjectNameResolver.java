package ZenriRel;

import java.util.List;

// Looks up the object a statement reads or writes in the Salesforce metadata; an unknown object is reported.
class ObjectNameResolver {
    private final ObjectNameResolver parent;
    private final List<Exception> errors;

    ObjectNameResolver(ObjectNameResolver parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public void resolve(AbstractSourceObject statement, SalesforceMetadataProvider metadata, NodeExpression node) {
        SqlIdentifier table = statement.getTable();
        if (table != null && table.isSimple() && metadata != null) {
            try {
                ColumnDef[] columns = metadata.listTables(table.getName(), table.getAlias(), table.getValue());
                if (columns == null || columns.length == 0) {
                    errors.add(new ParseException("sql:object", "The object " + table.getValue() + " does not exist."));
                }
            } catch (Exception e) {
                errors.add(e);
            }
        }
        if (parent != null) {
            parent.resolve(statement, metadata, node);
        }
    }
}
