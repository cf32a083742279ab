/*
 * Wraps a DocumentEngine behind unchecked calls: nearly every public method forwards to the engine
 * and rethrows ApiException as DocumentException. The wrapper is also the engine's MessageSink, so
 * log output the engine sends to it goes on to an optional LogListener2, or is dropped when there
 * is none. The constructor puts the engine into a default state while its configuring flag is
 * raised, then lowers the flag. Later setters such as setAutoCommit and setCatalog act on that
 * configured engine.
 */
package ZenriRel;

import java.io.OutputStream;

public class DocumentWrapper implements MessageSink {

  /**
   * Created once in the three-argument constructor and used by every wrapper method; close is the
   * only method that checks it for null.
   */
  private DocumentEngine engine = null;
  /**
   * Optional destination for log calls; when it is null, every MessageSink method below does
   * nothing.
   */
  private LogListener2  logger = null;
  
  /**
   * Constructors
   */
  public DocumentWrapper() {
    // All constructors end in the three-argument form, so a wrapper built without arguments has no
    // logger and uses itself as the engine attachment.
    this(null);
  }
  public DocumentWrapper(LogListener2 logger) {
    this(logger, null);
  }
  public DocumentWrapper(LogListener2 logger, Object attachment) {
    this.logger = logger;
    
    try {
      // When no attachment is given the wrapper itself is passed, so the engine always receives a
      // non-null attachment object.
      engine = new DocumentEngine(this, (attachment != null ? attachment : this));
      // Defaults are applied while configuring is raised: not strict, auto-commit and auto-flush
      // on, case-insensitive, and every string setting empty.
      engine.configuring = true;
      engine.setStrict(false);
      engine.setAutoCommit(true);
      engine.setCatalog("");
      engine.setPrefix("");
      engine.setTableName("");
      engine.setSuffix("");
      engine.setCaseSensitive(false);
      engine.setAutoFlush(true);
      engine.setNamespace("");
      engine.setEncoding("");
      engine.setFilter("");
      engine.setSeparator("");
      engine.setLocation("");
    } catch (ApiException exc) {
    }
    // Reached whether or not a setter above threw, because the catch does not rethrow; setters
    // after a failing one are then never applied.
    engine.configuring = false;
  }

  /**
   * Wrapper methods
   */
  public void setAutoCommit(boolean autoCommit) {
    try {
      engine.setAutoCommit(autoCommit);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void setCatalog(String rootDirectory) {
    try {
      // The argument becomes the engine's catalog unchanged, replacing the empty default set by
      // the constructor.
      engine.setCatalog(rootDirectory);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public String getName() {
    return engine.getName();
  }

  public int getColumnCount() {
    return engine.getColumns().size();
  }
  
  public String getColumnName(int index) {
    // The index goes straight to the engine's column list, so it should lie between zero and
    // getColumnCount() minus one; the entry is cast to ColumnInfo.
    return ((ColumnInfo) engine.getColumns().get(index)).getName();
  }
  
  public String getColumnType(int index) {
    return ((ColumnInfo) engine.getColumns().get(index)).getType();
  }
  
  public int getIndexCount() {
    return engine.getIndexes().size();
  }

  public String getIndexName(int index) {
    return ((IndexInfo) engine.getIndexes().get(index)).getName();
  }

  public String getTableName() {
    return engine.getTableName();
  }

  public String lookupName(String uri) {
    String result = null;
    try {
      result = engine.lookupName(uri);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
    return result;
  }

  public void begin() {
    try {
      engine.begin();
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void commit() {
    try {
      engine.commit();
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void insertRow(String namespace, String uri, String element) {
    try {
      engine.insertRow(namespace, uri, element);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void updateRow(String namespace, String uri, String element) {
    try {
      engine.updateRow(namespace, uri, element);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void setQuery(String query) {
    try {
      engine.setQuery(query);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void writeTo(OutputStream streamResult) {
    try {
      engine.writeTo(streamResult);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public void setHeader(String encoding, String encryption) {
    try {
      engine.setHeader(encoding, encryption);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }

  public boolean isValid(String path) {
    boolean result = false;
    try {
      result = engine.isValid(path);
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
    return result;
  }

  public void close() {
    try {
      if (engine != null)
        engine.close();
    } catch (ApiException exc) {
      throw new DocumentException(exc);
    }
  }
  
  /**
   * MessageSink interface
   */
  @Override
  public void logInfo(String text) {
    // Each MessageSink method passes its arguments unchanged to the logger method of the same
    // name, so engine messages reach the listener with no filtering here.
    if (logger != null)
      logger.logInfo(text);
  }

  @Override
  public void logWarning(String text) {
    if (logger != null)
      logger.logWarning(text);
  }

  @Override
  public void logConnection(String text, String item, String value, boolean literal) {
    if (logger != null)
      logger.logConnection(text, item, value, literal);
  }
  
  @Override
  public void logError(String text) {
    if (logger != null)
      logger.logError(text);
  }

  @Override
  public void logAt(int level, String text) {
    if (logger != null)
      logger.logAt(level, text);
  }

  @Override
  public void logArgs(String pattern, String[] arguments) {
    if (logger != null)
      logger.logArgs(pattern, arguments);
  }

  @Override
  public void logDebug(String text) {
    if (logger != null)
      logger.logDebug(text);
  }

  @Override
  public void logTrace(String text) {
    if (logger != null)
      logger.logTrace(text);
  }

  @Override
  public void logFatal(String text) {
    if (logger != null)
      logger.logFatal(text);
  }

  @Override
  public void logPair(String first, String second) {
    if (logger != null)
      logger.logPair(first, second);
  }

  @Override
  public void logConnectionWarning(String text, String item, String value, boolean literal) {
    if (logger != null)
      logger.logConnectionWarning(text, item, value, literal);
  }

  @Override
  public void logWarningPair(String first, String second) {
    if (logger != null)
      logger.logWarningPair(first, second);
  }
  
}
