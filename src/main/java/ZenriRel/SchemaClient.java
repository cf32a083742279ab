package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reflective proxy that lists and fetches schemas.
 * 
 */
public class SchemaClient extends ReflectiveProxy implements SchemaApi {

  /** true once the proxied methods have been bound */
  private volatile Boolean initialized = false;

  /** logger for warnings */
  private Logger logger;

  /** guards binding of the proxied methods */
  private Object lock = new Object();

  public SchemaClient(Object eventSource) {
    super(eventSource, 2);
  }

  /**
   * Lists the available schemas.
   * @return the schema names, or an empty list on failure
   */
  @Override
  public List<String> listSchemas() {
    try {
      ensureInitialized();
      Object o = invoke(0, new Object [0]); // listSchemas
      // The result is copied into a new list. A non-List result or any failure gives an empty
      // list, never null.
      return o instanceof List ? new ArrayList<String>((List) o) : new ArrayList<String>();
    }
    catch (Exception ex) {
      // Failures are logged at level 3 when a logger is set, and never rethrown.
      if (this.logger != null)
        this.logger.log(3, LogCategory.SCHEMA.forMethod("ListSchemas"), MessageFormatter.format("Warning: {0}", new Object [] { Strings.describe(ex) }));
      return new ArrayList<String>();
    }
  }

  @Override
  public String getSchema(String event) throws Exception {
    try {
      ensureInitialized();
      return (String) invoke(1, new Object [] { event }); // getSchema
    }
    catch (Exception ex) {
      if (this.logger != null)
        this.logger.log(3, LogCategory.SCHEMA.forMethod("GetSchema"), MessageFormatter.format("Warning: {0}", new Object [] { Strings.describe(ex) }));
    }

    // Any failure ends here, so callers get null rather than an exception.
    return null;
  }

  /**
   * Double-checked locking: the volatile flag is read outside the lock and rechecked inside, so
   * binding runs once. If bindMethod throws, the flag stays false and the next call retries. Slots
   * 0 and 1 must match the indexes passed to invoke.
   */
  private void ensureInitialized() throws Exception {
    if (this.initialized)
      return;

    synchronized (this.lock) {
      if (this.initialized)
        return;

      bindMethod(0, "listSchemas", new Class [] {  }); //ListSchemas
      bindMethod(1, "getSchema", new Class [] { String.class }); //GetSchema

      this.initialized = true;
    }
  }
}
