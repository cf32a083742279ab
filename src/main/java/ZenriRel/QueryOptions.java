package ZenriRel;

import java.util.EnumMap;
import java.util.Map;

// Option values one query runs with: its own settings, then those it was created from, then the connection's properties.
public class QueryOptions {
    public static final QueryOptions DEFAULT = new QueryOptions(null, null, new FieldMetadata[0]);

    private final ConnectionContext connection;
    private final QueryOptions parent;
    private final FieldMetadata[] columns;
    private final Map<ConnectionProperty, String> values = new EnumMap<ConnectionProperty, String>(ConnectionProperty.class);

    public QueryOptions(ConnectionContext connection, QueryOptions parent, FieldMetadata[] columns) {
        this.connection = connection;
        this.parent = parent;
        this.columns = columns == null ? new FieldMetadata[0] : columns;
    }

    public static QueryOptions create(QueryOptions parent) {
        return parent == null ? new QueryOptions(null, null, null) : new QueryOptions(parent.connection, parent, parent.columns);
    }

    public void set(ConnectionProperty property, String value) {
        if (value == null) {
            values.remove(property);
        } else {
            values.put(property, value);
        }
    }

    public String get(ConnectionProperty property) {
        String value = values.get(property);
        if (value == null && parent != null) {
            value = parent.get(property);
        }
        if (value == null && connection != null) {
            value = connection.getProperty(property.name());
        }
        return value;
    }
}
