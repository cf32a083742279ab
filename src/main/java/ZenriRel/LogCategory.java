package ZenriRel;

// Names of the log categories; a category can be narrowed to a source, id or method and tagged with a message prefix.
public class LogCategory {
    public static final String GENERAL = "General";
    public static final String QUERY = "Query";
    public static final String ERROR = "Error";
    public static final String FORMAT = "Format";
    public static final String BULK = "Bulk";
    public static final String BULK_JOBS = "BulkJobs";
    public static final String CACHE = "Cache";
    public static final String DATA = "Data";
    public static final String D = "Debug";
    public static final String TEMP_FILES = "TempFiles";
    public static final String AUTH = "Auth";
    public static final String FETCH_ERROR = "FetchError";
    public static final String DOWNLOAD = "Download";
    public static final String STATEMENT = "Statement";

    public static final LogCategory DEFAULT = new LogCategory("Default", "");
    public static final LogCategory TRANSFER = new LogCategory("Transfer", "");
    public static final LogCategory SQL = new LogCategory("SQL", "");
    public static final LogCategory DDL = new LogCategory("DDL", "");
    public static final LogCategory MESSAGES = new LogCategory("Messages", "");
    public static final LogCategory STORAGE = new LogCategory("Storage", "");
    public static final LogCategory CONNECTION = new LogCategory("Connection", "");
    public static final LogCategory UPDATE = new LogCategory("Update", "");
    public static final LogCategory SCHEMA = new LogCategory("Schema", "");

    private final String name;
    private final String prefix;

    private LogCategory(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }

    private LogCategory narrow(Object part) {
        return part == null ? this : new LogCategory(name + "|" + part, prefix);
    }

    private LogCategory tag(String text) {
        return new LogCategory(name, prefix.isEmpty() ? text : prefix + " " + text);
    }

    public LogCategory forSource(Object source) {
        return narrow(source);
    }

    public LogCategory forId(Object id) {
        return narrow(id);
    }

    public LogCategory forName(String n) {
        return narrow(n);
    }

    public LogCategory forMethod(String method) {
        return narrow(method);
    }

    public LogCategory forOperation(String operation) {
        return narrow(operation);
    }

    public LogCategory keyFor(Object key) {
        return narrow(key);
    }

    public LogCategory withContext(Object context) {
        return narrow(context);
    }

    public LogCategory withTag(String tag) {
        return tag(tag);
    }

    public LogCategory withPrefix(String text) {
        return tag(text);
    }

    public String get(String key) {
        return name + "|" + key;
    }

    public String getString(String key) {
        return get(key);
    }

    String line(String message) {
        return "[" + name + "] " + (prefix.isEmpty() ? message : prefix + " " + message);
    }

    @Override
    public String toString() {
        return name;
    }
}
