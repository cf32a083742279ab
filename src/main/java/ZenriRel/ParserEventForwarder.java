/*
 * Wraps a SqlParserEngine so callers can evaluate SQL text through resolve, while relaying each
 * parser callback to an optional listener. The engine gets this forwarder as its callback sink
 * and, when no handler is passed, as its handler too. Each callback method does nothing when the
 * listener is null, so the forwarder also works with no listener at all.
 */
package ZenriRel;

public class ParserEventForwarder
  implements ParserCallbacks
{
  private SqlParserEngine engine = null;
  private ParserCallbacks listener = null;
  
  public ParserEventForwarder()
  {
    // No listener and no handler, so the engine's handler is this forwarder.
    this(null);
  }
  
  public ParserEventForwarder(ParserCallbacks newListener)
  {
    this(newListener, null);
  }
  
  /**
   * configuring is raised while verbose, mode, catalog and schema are set and lowered afterwards;
   * an ApiException from the setters is swallowed, leaving whatever settings were applied before
   * it.
   */
  public ParserEventForwarder(ParserCallbacks newListener, Object handler)
  {
    listener = newListener;
    try
    {
      engine = new SqlParserEngine(this, handler == null ? this : handler);
      engine.configuring = true;
      engine.setVerbose(false);
      engine.setMode(0);
      engine.setCatalog("");
      engine.setSchema("");
    }
    catch (ApiException e) {}
    engine.configuring = false;
  }
  
  /**
   * Wraps the checked ApiException in ApiRuntimeException, so callers need no throws clause.
   */
  public String resolve(String str)
  {
    try
    {
      return engine.evaluate(str);
    }
    catch (ApiException e)
    {
      throw new ApiRuntimeException(e);
    }
  }
  
  @Override
  public void columnDefined(String tableName, String fieldName, int length, String label) {
    if (listener != null) {
      listener.columnDefined(tableName, fieldName, length, label);
    }
  }
  
  @Override
  public void fieldLabelDefined(String tableName, String fieldName, String label)
  {
    if (listener != null) {
      listener.fieldLabelDefined(tableName, fieldName, label);
    }
  }
  
  @Override
  public void reset()
  {
    if (listener != null) {
      listener.reset();
    }
  }
  
  @Override
  public void queryColumnDefined(String query, String label, int type, String name)
  {
    if (listener != null) {
      listener.queryColumnDefined(query, label, type, name);
    }
  }
  
  @Override
  public void styleDefined(int size, String style)
  {
    if (listener != null) {
      listener.styleDefined(size, style);
    }
  }
  
  @Override
  public void tableDefined(String tableName, String tableLable)
  {
    if (listener != null) {
      listener.tableDefined(tableName, tableLable);
    }
  }
  
  @Override
  public void aliasDefined(String aliasName, String origTableName, String aliasLabel, String origTableLable)
  {
    if (listener != null) {
      listener.aliasDefined(aliasName, origTableName, aliasLabel, origTableLable);
    }
  }
  
  @Override
  public void viewDefined(String tableName, String sql, String tableLabel)
  {
    if (listener != null) {
      listener.viewDefined(tableName, sql, tableLabel);
    }
  }
  
  @Override
  public void relationshipDefined(String tableName, String relationshipName, String fieldName)
  {
    if (listener != null) {
      listener.relationshipDefined(tableName, relationshipName, fieldName);
    }
  }
  
  @Override
  public void fieldDefined(String fieldName)
  {
    if (listener != null) {
      listener.fieldDefined(fieldName);
    }
  }
  
  @Override
  public void fieldAliasDefined(String fieldName, String tableName, String name, String label)
  {
    if (listener != null) {
      listener.fieldAliasDefined(fieldName, tableName, name, label);
    }
  }
  
  @Override
  public void resultColumnDefined(int index, String label, int type, String fieldName, String tableName, String origTablename, String columnLabel, int header)
  {
    if (listener != null) {
      listener.resultColumnDefined(index, label, type, fieldName, tableName, origTablename, columnLabel, header);
    }
  }
}
