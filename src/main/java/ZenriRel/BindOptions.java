package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

// Connection settings by name (names are matched without regard to case), read back with defaults.
public class BindOptions implements ConnectionHolder {
    protected final Hashtable properties = new Hashtable();
    private final String schemaName;
    private final StateStore sessionStore = new StateStore();
    private Logger logger;
    private Connection2 connection;
    private final JobCache jobCache = new JobCache();
    private final TempTable tempTable = new TempTable();
    private String connectionString;
    private final TypeFormatter converter = new TypeFormatter();
    private final TaskData taskData = new TaskData();

    public BindOptions(String schemaName) {
        this.schemaName = schemaName;
    }

    private Object find(String name) {
        if (name == null) {
            return null;
        }
        Object value = properties.get(name);
        if (value != null) {
            return value;
        }
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String && ((String) key).equalsIgnoreCase(name)) {
                return properties.get(key);
            }
        }
        return null;
    }

    private void removeAll(String name) {
        List<Object> found = new ArrayList<>();
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String && ((String) key).equalsIgnoreCase(name)) {
                found.add(key);
            }
        }
        for (Object key : found) {
            properties.remove(key);
        }
    }

    public String get(String name) {
        Object value = find(name);
        return value == null ? null : value.toString();
    }

    @Override
    public String getProperty(String name) {
        return get(name);
    }

    public String getOption(String name) {
        return get(name);
    }

    public String getValue(String name) {
        return get(name);
    }

    public String getString(String name) {
        return get(name);
    }

    public String getPropertyValue(String name) {
        return get(name);
    }

    public String a(String name) {
        return get(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return Strings.toBoolean(get(name), defaultValue);
    }

    public boolean getBoolean(ConnectionProperty property) {
        return getBoolean(property.name(), false);
    }

    public boolean getBoolean(ConnectionProperty property, boolean defaultValue) {
        return getBoolean(property.name(), defaultValue);
    }

    public String getString(ConnectionProperty property, String defaultValue) {
        String value = get(property.name());
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(ConfigKey key, boolean defaultValue) {
        return getBoolean(key.name(), defaultValue);
    }

    public String getString(ConfigKey key, String defaultValue) {
        String value = get(key.name());
        return value == null ? defaultValue : value;
    }

    public Object getObject(String name) {
        return find(name);
    }

    public Object getProperty(ConnectionProperty property) {
        return find(property.name());
    }

    public int getInt(ConnectionProperty property, int defaultValue) {
        return getInt(property.name(), defaultValue);
    }

    public boolean getBooleanOption(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return Strings.toInt(get(name), defaultValue);
    }

    public void setOption(String name, Object value) {
        removeAll(name);
        if (value != null) {
            properties.put(name, value);
        }
    }

    public void setProperty(String name, String value) {
        setOption(name, value);
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            names.add(String.valueOf(keys.nextElement()));
        }
        return names;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public PropertySettings getSettings() {
        return new PropertySettings();
    }

    public void setUrl(String url) {
        setOption("URL", url);
    }

    public void setDriver(String driver) {
        setOption("Driver", driver);
    }

    public String getLocation() {
        return getPath("Location");
    }

    public String getPath(String name) {
        String location = get(name);
        if (location == null || !location.startsWith("%APPDATA%")) {
            return location;
        }
        return (System.getProperty("user.home") + "/.config" + location.substring("%APPDATA%".length())).replace('\\', '/');
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getCatalogName() {
        return get("Catalog");
    }

    public String getCatalog() {
        return get("Catalog");
    }

    public TaskData getTaskData() {
        return taskData;
    }

    public TypeFormatter getConverter() {
        return converter;
    }

    public JobCache getJobCache() {
        return jobCache;
    }

    public TempTable getTempTable() {
        return tempTable;
    }

    public ResultSizeListener getHandler() {
        Object handler = getObject("Handler");
        return handler instanceof ResultSizeListener ? (ResultSizeListener) handler : null;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public StateStore getSessionStore() {
        return sessionStore;
    }

    public StatusReporter getStatusReporter() {
        return () -> {
            Vector<Vector> rows = new Vector<>();
            sessionStore.put("LastResultInfo#TEMP", rows);
            return rows::add;
        };
    }

    public void checkEntitlement(String feature, String methodName) throws ParseException {
        boolean licensed;
        try {
            licensed = LicenseChecker.check(new String[] {""}, new boolean[1], new boolean[1], new int[] {-1});
        } catch (Exception e) {
            licensed = false;
        }
        if (!licensed) {
            throw ErrorFactory3.dataSourceException("{0} needs the {1} feature, which is not licensed.", methodName, feature);
        }
    }

    public void requireFeature(String feature, String methodName) throws ParseException {
        if (!Strings.isNullOrEmpty(feature)) {
            checkEntitlement(feature, methodName);
        }
    }

    public Object getScope() {
        return this;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public boolean allowsPassthrough() {
        return getBoolean("QueryPassthrough", false);
    }

    public boolean isOpen() {
        Object metadata = getObject("MetadataConnection");
        try {
            return metadata instanceof MetadataConnection2 && ((MetadataConnection2) metadata).isOpen();
        } catch (Exception e) {
            return false;
        }
    }

    public void checkAccess(String constraintType, String operation) throws ParseException {
        if (!Strings.isNullOrEmpty(constraintType) && getBoolean("ReadOnly", false)) {
            throw ErrorFactory3.dataSourceException("The connection is read-only: [{0}] is not allowed.", operation);
        }
    }

    public SfQueryClient t() {
        return new SfQueryClient(this);
    }

    public MetadataConnection2 getProcessor() {
        return (MetadataConnection2) getObject("MetadataConnection");
    }

    public synchronized Connection2 getConnection() {
        String dialect = get(ConnectionProperty.Dialect.name());
        if (connection == null || !Objects.equals(connection.getDialect(), dialect)) {
            connection = new Connection2(dialect);
            if (this instanceof ProviderApi) {
                connection.setContext((ProviderApi) this);
            }
        }
        return connection;
    }
}
