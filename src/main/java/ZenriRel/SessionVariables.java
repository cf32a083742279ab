/*
 * Holds a session's server variables as lowercase names mapped to string values, starting from a
 * class-wide default table built by the first constructor call. Reads and writes lowercase the
 * key, so names match regardless of case, and each non-null value written through set is reported
 * to the listener given at construction. Each instance owns its own table, so changes in one
 * instance, including one made by copy or clone, reach neither another instance nor the defaults.
 */
package ZenriRel;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

class SessionVariables
{
  public static String VERSION_COMMENT = "version_comment";
  public static String MAX_ALLOWED_PACKET = "max_allowed_packet";
  public static String NET_BUFFER_LENGTH = "net_buffer_length";
  public static String CHARACTER_SET_CLIENT = "character_set_client";
  public static String CHARACTER_SET_SERVER = "character_set_server";
  public static String CHARACTER_SET_CONNECTION = "character_set_connection";
  public static String CHARACTER_SET_RESULTS = "character_set_results";
  public static String SQL_MODE = "sql_mode";
  public static String AUTO_INCREMENT_INCREMENT = "auto_increment_increment";
  public static String AUTO_INCREMENT_OFFSET = "auto_increment_offset";
  public static String AUTOCOMMIT = "autocommit";
  public static String LOWER_CASE_TABLE_NAMES = "lower_case_table_names";
  public static String SQL_SAFE_UPDATES = "sql_safe_updates";
  public static String SQL_QUOTE_SHOW_CREATE = "sql_quote_show_create";
  public static String WAIT_TIMEOUT = "wait_timeout";
  public static String INTERACTIVE_TIMEOUT = "interactive_timeout";
  public static String SQL_SELECT_LIMIT = "sql_select_limit";
  public static String SQL_AUTO_IS_NULL = "sql_auto_is_null";
  public static String VERSION = "version";
  public static String GENERAL_LOG = "general_log";
  public static String GENERAL_LOG_FILE = "general_log_file";
  public static String NET_WRITE_TIMEOUT = "net_write_timeout";
  public static String OLD_PASSWORDS = "old_passwords";
  public static String PERFORMANCE_SCHEMA = "performance_schema";
  public static String LOG_OUTPUT = "log_output";
  public static String MAX_CONNECTIONS = "max_connections";
  public static String MAX_SESSIONS = "max_sessions";
  public static String MAX_USERS = "max_users";
  public static String MAX_DATABASES = "max_databases";
  public static String REQUIRE_SSL = "require_ssl";
  public static String ENABLE_SSL = "enable_ssl";
  public static String TIME_ZONE = "time_zone";
  public static String SYSTEM_TIME_ZONE = "system_time_zone";
  public static String TX_ISOLATION = "tx_isolation";
  public static String QUERY_CACHE_SIZE = "query_cache_size";
  public static String QUERY_CACHE_TYPE = "query_cache_type";
  public static String INIT_CONNECT = "init_connect";
  public static String CLOUDHUB_SSL_CERT = "cloudhub_ssl_cert";
  /**
   * Names that isOverridable always refuses.
   */
  private static final String[] LIMIT_KEYS = { MAX_CONNECTIONS, MAX_SESSIONS, MAX_USERS, MAX_DATABASES };
  public static String SERVER_VERSION = "5.7.6";
  /**
   * Filled once, by the first constructor call, and shared by every instance as the source of
   * initial values and of DEFAULT resets.
   */
  private static Hashtable DEFAULT_VALUES = null;
  
  private Hashtable values = null;
  private VariableChangeListener listener = null;
  
  public SessionVariables(VariableChangeListener listener)
  {
    this.listener = listener;
    if (DEFAULT_VALUES == null)
    {
      DEFAULT_VALUES = new Hashtable();
      DEFAULT_VALUES.put(CHARACTER_SET_CLIENT, DriverUtils.DEFAULT_CHARACTER_SET);
      DEFAULT_VALUES.put(CHARACTER_SET_SERVER, DriverUtils.DEFAULT_CHARACTER_SET);
      DEFAULT_VALUES.put(CHARACTER_SET_CONNECTION, DriverUtils.DEFAULT_CHARACTER_SET);
      DEFAULT_VALUES.put(CHARACTER_SET_RESULTS, DriverUtils.DEFAULT_CHARACTER_SET);
      DEFAULT_VALUES.put(AUTO_INCREMENT_INCREMENT, "1");
      DEFAULT_VALUES.put(AUTO_INCREMENT_OFFSET, "1");
      DEFAULT_VALUES.put(AUTOCOMMIT, "1");
      DEFAULT_VALUES.put(MAX_ALLOWED_PACKET, "" + PacketLimits.MAX_PACKET);
      DEFAULT_VALUES.put(NET_BUFFER_LENGTH, "16384");
      DEFAULT_VALUES.put(VERSION_COMMENT, "26.0.9770.0");
      
      DEFAULT_VALUES.put(SQL_MODE, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
      DEFAULT_VALUES.put(LOWER_CASE_TABLE_NAMES, "1");
      DEFAULT_VALUES.put(SQL_SAFE_UPDATES, "0");
      DEFAULT_VALUES.put(SQL_QUOTE_SHOW_CREATE, "1");
      DEFAULT_VALUES.put(WAIT_TIMEOUT, "28800");
      DEFAULT_VALUES.put(INTERACTIVE_TIMEOUT, "28800");
      DEFAULT_VALUES.put(SQL_SELECT_LIMIT, "18446744073709551615");
      DEFAULT_VALUES.put(SQL_AUTO_IS_NULL, "OFF");
      DEFAULT_VALUES.put(VERSION, SERVER_VERSION);
      DEFAULT_VALUES.put(GENERAL_LOG, "0");
      DEFAULT_VALUES.put(GENERAL_LOG_FILE, "");
      DEFAULT_VALUES.put(NET_WRITE_TIMEOUT, "60");
      DEFAULT_VALUES.put(OLD_PASSWORDS, "0");
      DEFAULT_VALUES.put(PERFORMANCE_SCHEMA, "0");
      DEFAULT_VALUES.put(LOG_OUTPUT, "FILE");
      DEFAULT_VALUES.put(MAX_CONNECTIONS, "0");
      DEFAULT_VALUES.put(MAX_SESSIONS, "0");
      DEFAULT_VALUES.put(MAX_USERS, "2147483647");
      DEFAULT_VALUES.put(MAX_DATABASES, "2147483647");
      DEFAULT_VALUES.put(REQUIRE_SSL, "FALSE");
      DEFAULT_VALUES.put(ENABLE_SSL, "TRUE");
      DEFAULT_VALUES.put(TIME_ZONE, "SYSTEM");
      DEFAULT_VALUES.put(SYSTEM_TIME_ZONE, TimeZone.getDefault().getID());
      DEFAULT_VALUES.put(QUERY_CACHE_SIZE, "0");
      DEFAULT_VALUES.put(QUERY_CACHE_TYPE, "OFF");
      DEFAULT_VALUES.put(TX_ISOLATION, "REPEATABLE-READ");
      DEFAULT_VALUES.put(INIT_CONNECT, "");
      DEFAULT_VALUES.put(CLOUDHUB_SSL_CERT, "");
      
      // SYSTEM_TIME_ZONE is written twice; the later value, from the default Calendar's zone, is
      // the one kept.
      TimeZone tz = Calendar.getInstance().getTimeZone();
      DEFAULT_VALUES.put(SYSTEM_TIME_ZONE, tz.getID());
    }
    // Each instance gets its own table, so set never changes the defaults.
    values = copyTable(DEFAULT_VALUES);
  }
  
    public String get(String key)
    {
        // Lowercasing matches the keys set stores; a missing name gives null, and a null key
        // throws NullPointerException.
        key = key.toLowerCase();
        if (values.containsKey(key))
        {
          return (String)values.get(key);
        }
        return null;
    }
    
    public boolean isOverridable(String key)
    {
        // The four limit names are never overridable, compared ignoring case; any other name is
        // overridable only if it already exists, so sql_mode gives true while max_users and an
        // unknown name both give false.
        boolean overridable = true;
        String[] limits = LIMIT_KEYS;
        for (String limit : limits) {
            if (StringUtils.equalsIgnoreCase(limit, key)) {
                overridable = false;
                break;
            }
        }
        if (!overridable)
            return overridable;
        return hasVariable(key);
    }
    
    /**
     * The stored value is parsed by StringUtils, and the default is returned when that throws a
     * ParseException; getBoolean below works the same way.
     */
    public int getInt(String key, int defaultValue) {
        try {
            return StringUtils.parseInt(get(key), defaultValue);
        } catch (ParseException ex) {
            return defaultValue;
        }
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return StringUtils.parseBoolean(get(key), defaultValue);
        } catch (ParseException ex) {
            return defaultValue;
        }
    }
   
  public boolean hasVariable(String key)
  {
    key = key.toLowerCase();
    return values.containsKey(key);
  }
  
  public void set(String key, String value)
  {
    // Writes through this public method always notify the listener.
    setInternal(key, value, Boolean.valueOf(false));
  }
  
  private void setInternal(String key, String value, Boolean internal)
  {
    // A null value is ignored: nothing is stored and no one is notified.
    if (null == value) {
      return;
    }
    // NULL in any case stores an empty string; DEFAULT restores the built-in default, or an empty
    // string for a name without one, so set("WAIT_TIMEOUT", "default") stores 28800 under
    // wait_timeout.
    if (value.equalsIgnoreCase("NULL"))
    {
      value = "";
    }
    else if (value.equalsIgnoreCase("DEFAULT"))
    {
      key = key.toLowerCase();
      if (DEFAULT_VALUES.containsKey(key)) {
        value = (String)DEFAULT_VALUES.get(key);
      } else {
        value = "";
      }
    }
    // New names are accepted too, so set can add variables that hasVariable then reports.
    values.put(key.toLowerCase(), value);
    if (!internal.booleanValue()) {
      fireChange(key.toLowerCase(), value);
    }
  }
  
  public String[] getNames()
  {
    // Names come in the Hashtable's enumeration order, which is neither sorted nor guaranteed to
    // match insertion order.
    String[] a = new String[values.size()];
    int c = 0;
    Enumeration eu = values.keys();
    while (eu.hasMoreElements()) {
      a[(c++)] = ((String)eu.nextElement());
    }
    return a;
  }
  
  public SessionVariables copy()
  {
    // The new instance shares the listener but replaces its fresh default table with a copy of
    // this one's values.
    SessionVariables sessionVars = new SessionVariables(listener);
    sessionVars.copyFrom(this);
    return sessionVars;
  }
  
  public void copyFrom(SessionVariables sessionVars)
  {
    values = copyTable(sessionVars.values);
  }
  
  private Hashtable copyTable(Hashtable table)
  {
    // Only the table is copied; the key and value objects themselves are shared.
    Hashtable copy = new Hashtable();
    for (Enumeration eu = table.keys(); eu.hasMoreElements();)
    {
      String key = (String)eu.nextElement();
      copy.put(key, table.get(key));
    }
    return copy;
  }
  
  private void fireChange(String key, String value)
  {
    if (listener != null) {
      listener.variableChanged(key, value);
    }
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Returns copy() instead of calling super.clone, so the clone gets its own value table.
    return copy();
  }
}
