package ZenriRel;

import java.util.Hashtable;
import java.util.List;

// Connection settings by name with the services and date handling of the connection they belong to.
public interface SettingsSource {
    String getCatalogName();

    String getSchemaName();

    List<String> listNames();

    MetadataConnection2 getMetadata();

    MetadataConnection2 getDefaultMetadata();

    TraceSink getTraceSink();

    AttributedHolder getHolder(boolean sanitize) throws Exception;

    String getSetting(String name);

    void putDefault(String name, String value) throws Exception;

    TableMetadata[] getTables(String dbName, String schema, String tableName) throws Exception;

    TableMetadata[] getViews(String dbName, String schema, String tableName) throws Exception;

    FieldMetadata[] getColumns(String dbName, String schema, String tableName) throws Exception;

    Object getProperty(ConnectionProperty prop);

    String getQueryIdKey();

    void registerFunction(SqlFunction f);

    QueryRewrite rewriteQuery(Statement2 query);

    StatementFactory2 getStatementFactory() throws Exception;

    LogHandler getLogHandler();

    Cache getCache();

    Scheduler getScheduler();

    Object getService(Class service);

    void log(int severity, LogCategory category, String message, Object... args);

    Hashtable<String, DescribeResult> describeObject(Statement2 query) throws Exception;

    ProviderOptions getProviderOptions();

    int getTimeoutSeconds();

    BindOptions getBindOptions();

    Cursor getCursor();

    SchemaInfo getCulture();

    DateOptions getClientDateOptions();

    DateOptions getServerDateOptions();

    DateOptions getQueryDateOptions();

    boolean getBooleanSetting(String name, boolean defVal);

    int getIntSetting(String name, int defVal);

    Object getObjectProperty(ConnectionProperty prop);

    String getStringProperty(ConnectionProperty prop, String def);

    String[] getStringArrayProperty(ConnectionProperty prop, String[] defVal);

    boolean getBooleanProperty(ConnectionProperty prop, boolean defVal);

    int getIntProperty(ConnectionProperty prop, int defVal);

    String getServerName();

    RowSet getRowSet();
}
