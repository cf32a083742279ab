package ZenriRel;

import java.util.HashMap;
import java.util.Locale;

// The column metadata of the tables a rewriter has met, kept by table name.
class LabelCache {
    private final HashMap<String, FieldLabelResolver> tables = new HashMap<String, FieldLabelResolver>();
    private final BindOptions connection;

    public LabelCache() {
        this(null);
    }

    public LabelCache(BindOptions connection) {
        this.connection = connection;
    }

    public FieldLabelResolver load(SqlIdentifier table) throws ApiException3 {
        if (!contains(table))
            put(table, ConfigParser.loadLabels(connection, table));
        return lookup(table.getValue());
    }

    private static String keyOf(String tableName) {
        return tableName == null ? null : tableName.toLowerCase(Locale.ROOT);
    }

    public boolean contains(ExpressionBuilder table) {
        return tables.containsKey(keyOf(table.getValue()));
    }

    public void put(ExpressionBuilder table, FieldLabelResolver columns) {
        tables.put(keyOf(table.getValue()), columns);
    }

    public FieldLabelResolver lookup(String tableName) {
        return tables.get(keyOf(tableName));
    }
}
