package ZenriRel;

import java.util.Hashtable;

// A stored driver configuration: URL, driver class, its settings and, once applied, the resulting connection properties.
public class ConfigData {
    private final String url;
    private final String driver;
    private final Hashtable settings;
    private Hashtable propertyMap;

    public ConfigData(String url, String driver, Hashtable settings) {
        this.url = url;
        this.driver = driver;
        this.settings = settings == null ? new Hashtable() : settings;
    }

    public String getUrl() {
        return url;
    }

    public String getDriver() {
        return driver;
    }

    public Hashtable getSettings() {
        return settings;
    }

    public Hashtable getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Hashtable propertyMap) {
        this.propertyMap = propertyMap;
    }
}
