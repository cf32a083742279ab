package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Map;

// A provider extension: registers named sets of provider settings and picks the one the connection's properties call for.
public abstract class ConnectorBase {
    private final Map<String, PropertyStore2> modes = new LinkedHashMap<String, PropertyStore2>();
    private final ConnectionHolder properties;

    protected ConnectorBase() {
        this(null);
    }

    protected ConnectorBase(ConnectionHolder properties) {
        this.properties = properties;
    }

    public abstract void initialize();

    protected abstract String getActiveMode();

    protected void register(String mode, PropertyStore2 settings) {
        modes.put(mode, settings);
    }

    public ConnectionHolder getProperties() {
        return properties != null ? properties : name -> null;
    }
}
