package ZenriRel;

public class ConnectionContext extends BindOptions {
    public ConnectionContext(String schemaName) {
        super(schemaName);
    }

    public ConfigMap createRecord() {
        return new ConfigMap();
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public int getIntProperty(String name, int defaultValue) {
        return getInt(name, defaultValue);
    }

    public boolean getBooleanOption(ConfigKey key, boolean defaultValue) {
        return getBoolean(key.name(), defaultValue);
    }

    public String getAttribute(String name) {
        return get(name);
    }

    public int getIntProperty(ConnectionProperty property, int defaultValue) {
        return getInt(property.name(), defaultValue);
    }

    public Object getService(ConfigKey key) {
        return getObject(key.name());
    }
}
