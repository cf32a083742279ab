package ZenriRel;

import java.util.ArrayList;

// The schema settings used when a connection has no provider to take them from: no name, nothing restricted.
public class CultureDefaults {
    private static final SchemaInfo DEFAULT = new SchemaInfo("", new ArrayList<Object>(), null, null);

    public static SchemaInfo getDefault() {
        return DEFAULT;
    }
}
