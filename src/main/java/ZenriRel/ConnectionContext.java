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

    public MetadataConnection2 getMetadataConnection(boolean duplicate) throws Exception {
        MetadataConnection2 metadata = (MetadataConnection2) getObject("MetadataConnection");
        return duplicate && metadata != null ? metadata.duplicate() : metadata;
    }

    public boolean supports(String capability) {
        for (String name : getString(ConfigKey.CustomizedCapabilities, "").split(",")) {
            if (name.trim().equalsIgnoreCase(capability)) {
                return true;
            }
        }
        return false;
    }

    public void log(int level, String category, String message, Object... args) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.log(level, category, message, args);
        }
    }
}
