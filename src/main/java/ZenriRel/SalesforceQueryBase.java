/*
 * Base for handlers that run a select against a remote API connection. initialize pulls the
 * connection, query, statement and settings from the request context, may rewrite the query, logs
 * in and reads the naming flags. After that, execute either starts a bulk batch download or hands
 * the request back to the context. The batch path shares the batch field and a state-store entry
 * keyed by the iteratorid setting, which loadIterator fills in. The static helpers read table and
 * column metadata attributes to map display names to internal names, find id and time-check
 * fields, and test what a field supports.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SalesforceQueryBase implements RequestOptions
{
  protected Vector rows = new Vector();
  protected ApiRequest context = null;
  protected ConfigMap settings = null;
  protected ArrayList<String> columnNames = new ArrayList<String>();
  protected SelectQuery query = null;
  protected ProviderApi connection = null;
  /**
   * Set by startBatchDownload or restored by loadIterator; fetchNextPage and closeIterator use it.
   */
  protected BatchIterator batch = null;
  protected String connectionObject = null;
  protected boolean stripCustomSuffix = false;
  protected boolean useDisplayNames = false;
  /**
   * True when either stripCustomSuffix or useDisplayNames is set; collectIdFilters then compares
   * internal names instead of shown names.
   */
  protected boolean stripNames = false;
  protected boolean aggregateCompoundFields = false;
  protected SchemaInfo metadata = null;
  protected boolean includeItemUrl = false;
  protected Statement2 statement = null;
  
  /**
   * Must run before execute and the batch methods, since it fills the context, connection,
   * settings and flags they read.
   */
  protected void initialize(ApiRequest context) throws ApiException3
  {
    this.context = context;
    connection = (ProviderApi)context.getObject("connection");
    connectionObject = connection.getProperty("connectionobject");

    metadata = connection.getSchema();

    query = (SelectQuery)this.context.getObject("query");
    statement = (Statement2)context.getObject("statement");
    boolean looksLikeSoql = false;
    if (statement != null)
    {
      looksLikeSoql = statement.isNativeQuery();
    }
    // true when the query is not passed through unchanged
    boolean disabled = ((!Strings.toBoolean(connection.getProperty("QueryPassthrough"), false)) && (!looksLikeSoql));
    // Only SELECT queries that their query info marks rewritable are rewritten, and only when
    // passthrough is off and the statement is not native. rewriteQuery keeps the original query if
    // planning fails.
    if (query != null) {
      if ((disabled) && (query.getType() == QueryType.SELECT) && (query.getQueryInfo().isRewritable()))
      {
        query = rewriteQuery(query);
      }
    }
    settings = context.getSettings();
    // Request properties are merged into the settings before login receives them.
    Strings.copyProperties(context.getProperties(), settings, false);
    
    SalesforceSessionLogin.login(context, settings);
    
    stripCustomSuffix = Strings.parseBoolean(connection.getProperty("StripCustomSuffix"), false);
    useDisplayNames = isDisplayNamesEnabled(connection);
    stripNames = (stripCustomSuffix) || (useDisplayNames);
    
    aggregateCompoundFields = Strings.parseBoolean(connection.getProperty("AggregateCompoundFields"), false);
    
    includeItemUrl = Strings.parseBoolean(connection.getProperty("IncludeItemUrl"), false);
    // When PushTableNameAs names a setting and TableName is empty, the TableName property of the
    // query source expression is stored under that setting name. This happens only for queries
    // that are not passed through.
    if (!Strings.isNullOrEmpty(settings.get("PushTableNameAs")))
    {
      String push = settings.get("PushTableNameAs");
      if ((query != null) && (disabled)) {
        Expression tnode = query.getSource() != null ? query.getSource().toExpression() : null;
        if (Strings.isNullOrEmpty(settings.get("TableName"))) {
          settings.set(push, ConfigParser.getNodeProperty((AbstractElement)tnode, "TableName"));
        }
      }
    }
  }
  
  public static boolean isIdOrReference(FieldMetadata column)
  {
    // A null column is never id-like; otherwise sf_type must equal id or reference, ignoring case.
    if (column == null) {
      return false;
    }
    return (Strings.equalsIgnoreCase(column.resolve("sf_type"), "id")) || (Strings.equalsIgnoreCase(column.resolve("sf_type"), "reference"));
  }
  
  public void execute(Callback result, ExecuteOptions context)
    throws ApiException3
  {
    // A BulkQueryExecutor callback starts a batch download and asks for page 1, since requestPage
    // adds one to 0. Other callbacks run through the request context field, with options only when
    // given; the context parameter here holds the execute options, not that field.
    if ((result instanceof BulkQueryExecutor))
    {
      startBatchDownload(result);
      requestPage(0);
    }
    else if (context == null) {
      this.context.execute(result, settings);
    } else {
      this.context.executeWithOptions(result, settings, context);
    }
  }
  
  public static String getAttribute(ColumnDef column, String name)
  {
    String result = column.resolve(name);
    // Falls back to the OTHER:-prefixed attribute, e.g. custom then OTHER:custom, when the plain
    // name resolves to null.
    if (result == null) {
      result = column.resolve("OTHER:" + name);
    }
    return result;
  }
  
  private SelectQuery rewriteQuery(SelectQuery query)
  {
    try
    {
      // Any planning or rewrite exception returns the query unchanged, so rewriting is best
      // effort.
      return QueryRewriter.applyPlan(query, new QueryPlanner().plan((ConnectionContext)connection, query));
    }
    catch (Exception e) {}
    return query;
  }
  
  public static String getObjectInternalName(boolean usePhantomTables, ProviderApi connection, String objectName)
  {
    boolean allowPhantomTables = Strings.toBoolean(connection.getProperty("PhantomTables"), false);
    if (Strings.isNullOrEmpty(objectName)) {
      return objectName;
    }
    try
    {
      // The internal name is looked up only when phantom tables are requested, or allowed and the
      // name is a phantom table, or conceptual entities are exposed. An empty name, a missing
      // table or internal property, or any exception returns the given name.
      if ((!usePhantomTables) && ((!allowPhantomTables) || (!PhantomTableProvider.isPhantomTable(objectName))) && (!Strings.parseBoolean(connection.getProperty("ExposeConceptualEntities"), false))) {
        return objectName;
      }
      TableInfo table = ConfigParser.findTable(connection, objectName, true);
      if ((table == null) || (table.getProperty("internal") == null)) {
        return objectName;
      }
      return table.getProperty("internal");
    }
    catch (Exception e) {}
    return objectName;
  }
  
  public static String getObjectInternalName(boolean usePhantomTables, BindOptions connection, String objectName)
  {
    if (Strings.isNullOrEmpty(objectName)) {
      return objectName;
    }
    boolean allowPhantomTables = Strings.toBoolean(connection.getProperty("PhantomTables"), false);
    try
    {
      if ((!usePhantomTables) && ((!allowPhantomTables) || (!PhantomTableProvider.isPhantomTable(objectName))) && (!Strings.parseBoolean(connection.getProperty("ExposeConceptualEntities"), false))) {
        return objectName;
      }
      ConnectionContext context = (ConnectionContext)connection;
      // Same rule as the ProviderApi overload, but this scans the listed tables for a
      // case-insensitive name match and returns the first one that has an internal property.
      for (TableInfo table : context.listTables(context.getCatalog(), context.getSchemaName(), objectName, false).getTables()) {
        if (objectName.equalsIgnoreCase(table.getName()) && (table.getProperty("internal") != null)) {
          return table.getProperty("internal");
        }
      }
    }
    catch (Exception e) {}
    return objectName;
  }
  
  public static HashMap<String, String> fetchInternalNameMap(ConnectionContext connection)
    throws ApiException3
  {
    // A null name filter lists every table of the connection's catalog and schema.
    TableList metadata = connection.listTables(connection.getCatalog(), connection.getSchemaName(), null, false);
    return getInternalNameMap(metadata);
  }
  
  public static HashMap<String, String> getInternalNameMap(TableList metadata)
  {
    return buildInternalNameMap(metadata, null);
  }
  
  public static HashMap<String, String> buildInternalNameMap(TableList metadata, ArrayList objectNames)
  {
    // Maps each normalized internal name to its table name, keeping only tables in objectNames
    // when that list is non-null. Empty metadata or an empty list gives an empty map, tables
    // without an internal name are skipped, and a later table with the same normalized key
    // replaces an earlier one.
    HashMap map = new HashMap();
    if ((metadata.size() == 0) || ((objectNames != null) && (objectNames.size() == 0))) {
      return map;
    }
    for (TableInfo object : metadata.getTables()) {
      if ((objectNames == null) || (objectNames.contains(object.getName())))
      {
        String internalName = object.getProperty("internal");
        if (!Strings.isNullOrEmpty(internalName))
        {
          map.put(Strings.normalizeKey(internalName), object.getName());
        }
      }
    }
    return map;
  }
  
  public static String resolveFieldName(boolean useProxyTable, ProviderApi connection, String tableName, String name)
    throws ApiException3
  {
    // With a proxy table, a described column's internal name replaces the given name when the
    // column exists and has one; in every other case the name is returned as given.
    if (useProxyTable)
    {
      DescribeResult fields = ConfigParser.describeTable(connection, null, null, tableName);
      int index = fields.indexOf(name, null);
      if (index > -1) {
        return Strings.coalesce(getInternalFieldName(fields.getColumn(name)), name);
      }
    }
    return name;
  }
  
  public static String resolveFieldName(boolean useProxyTable, BindOptions connection, String tableName, String name)
    throws ApiException3
  {
    if (useProxyTable) {
      return resolveInternalName(true, ConfigParser.describe(connection, tableName), name);
    }
    return name;
  }
  
  public static String appendPathSegment(String path, String segment)
  {
    // Appends .segment unless the path already ends with it, ignoring case: a.b with b stays a.b,
    // while a with b becomes a.b. The result is normalized either way.
    if ((!Strings.isNullOrEmpty(segment)) && (!Strings.endsWith(path, "." + segment, true))) {
      path = path + "." + segment;
    }
    return Strings.normalizePath(path);
  }
  
  public static String qualifyName(String prefix, String path, String name)
    throws ApiException3
  {
    try
    {
      // A prefix that needs no qualification is returned as is; any failure is rethrown as a
      // data-source exception.
      if (Strings.needsQualification(prefix)) {
        return Strings.qualify(appendPathSegment(path, name), prefix);
      }
      return prefix;
    }
    catch (Exception e)
    {
      throw RteExceptions.dataSourceException(e);
    }
  }
  
  public static String resolvePath(String localPath, String fileName, String extension)
  {
    String name = fileName;
    // Adds a missing extension (report plus csv gives report.csv), then joins the name to
    // localPath only if localPath ends in a slash or backslash or is an existing directory.
    // Otherwise localPath is treated as the full file path and the name is dropped.
    if ((!Strings.isNullOrEmpty(extension)) && (!Strings.endsWith(name, "." + extension, true))) {
      name = name + "." + extension;
    }
    if (localPath.endsWith("/") || localPath.endsWith("\\") || new java.io.File(localPath).isDirectory()) {
      return Strings.joinPath(localPath, name);
    }
    return localPath;
  }
  
  public static String getIdFieldName(boolean resolveName, ProviderApi connection, String objectName)
    throws ApiException3
  {
    if (resolveName)
    {
      DescribeResult fields = ConfigParser.describeObject(connection, objectName);
      // Returns the getTypeName value of the first column whose internal name is id, or Id when
      // none matches or resolution is off.
      for (ColumnDef field : fields.getColumns()) {
        if (isIdColumn(field)) {
          return field.getTypeName();
        }
      }
    }
    return "Id";
  }
  
  public static String getIdFieldName(boolean resolveName, BindOptions connection, String objectName)
    throws ApiException3
  {
    if (resolveName) {
      return findIdFieldName(true, ConfigParser.describe(connection, objectName));
    }
    return "Id";
  }
  
  public static String findIdFieldName(boolean resolveName, DescribeResult fields)
    throws ApiException3
  {
    if (resolveName)
    {
      for (ColumnDef field : fields.getColumns()) {
        if (isIdColumn(field)) {
          return field.getTypeName();
        }
      }
    }
    return "Id";
  }
  
  public static String findTimeCheckFieldName(boolean internal, DescribeResult metadata)
    throws ApiException3
  {
    // Returns the first column flagged other:isTimeCheckColumn, either as its internal name or as
    // its getTypeName value; null when no column is flagged.
    for (ColumnDef column : metadata.getColumns())
    {
      if (isTimeCheckColumn(column))
      {
        if (internal) {
          return getInternalFieldName(column);
        }
        return column.getTypeName();
      }
    }
    return null;
  }
  
  public static boolean isTimeCheckColumn(ColumnDef column)
    throws ApiException3
  {
    return Strings.parseBoolean(column.resolve("other:isTimeCheckColumn"), false);
  }
  
  public static boolean isIdColumn(ColumnDef column)
  {
    return Strings.equalsIgnoreCase(getInternalFieldName(column), "id");
  }
  
  public static boolean isCustomField(ColumnDef column)
    throws ApiException3
  {
    return Strings.parseBoolean(getAttribute(column, "custom"), false);
  }
  
  public static String getInternalFieldName(FieldMetadata column)
  {
    // Prefers the internal attribute and falls back to other:internalname.
    return Strings.coalesce(column.resolve("internal"), column.resolve("other:internalname"));
  }
  
  public static int getPageSize(ProviderApi connection, String objectName)
  {
    // DataType always pages by 2000; other objects use PageSize capped at 2000, so 5000 gives
    // 2000, 500 gives 500, and a missing value gives 2000.
    if (Strings.equalsIgnoreCase(objectName, "DataType")) {
      return 2000;
    }
    return Math.min(Strings.toInt(connection.getProperty("PageSize"), 2000), 2000);
  }
  
  public static boolean isDisplayNamesEnabled(ProviderApi connection)
  {
    return Strings.toBoolean(connection.getProperty("UseDisplayNames"), false);
  }
  
  public static String[] getSupportedTypeNames(ProviderApi connection)
  {
    return getTypeColumnNames(isDisplayNamesEnabled(connection));
  }
  
  public static String getSelectObjectName(ProviderApi connection, RequestInfo command)
  {
    // Returns null unless the command's handler is a SELECT query whose source names a supported
    // type object; any error also yields null.
    if (command == null) {
      return null;
    }
    SelectQuery query = command.getHandler();
    if ((query == null) || (query.getType() != QueryType.SELECT)) {
      return null;
    }
    try
    {
      return resolveObjectName(connection, query.getSource(), null);
    }
    catch (Exception e) {}
    return null;
  }
  
  public static String resolveObjectName(ProviderApi connection, AbstractSourceObject source, String objectName)
  {
    // With a source, the first expression value that matches a supported type name, ignoring case,
    // is returned. No match returns null without trying objectName, which is consulted only when
    // source is null or collecting its expressions throws.
    if (source != null) {
      try
      {
        List<ExpressionBuilder> sourceExpressions = SourceExpressions.collect(source);
        for (ExpressionBuilder expression : sourceExpressions) {
          if ((expression != null) && (Strings.containsValue(getSupportedTypeNames(connection), expression.getValue(), true))) {
            return expression.getValue();
          }
        }
        return null;
      }
      catch (Exception e) {}
    }
    if ((objectName != null) && (Strings.containsValue(getSupportedTypeNames(connection), objectName, true))) {
      return objectName;
    }
    return null;
  }
  
  public static String[] getTypeColumnNames(boolean useLabels)
  {
    if (useLabels) {
      return new String[] { "Data Type", "Entity Definition" };
    }
    return new String[] { "DataType", "EntityDefinition" };
  }
  
  public static boolean isFilterable(FieldMetadata column)
    throws ApiException3
  {
    // other:filterable decides; the plain filterable attribute, then false, is only the fallback
    // passed to parseBoolean.
    return Strings.parseBoolean(column.resolve("other:filterable"), Strings.parseBoolean(column.resolve("filterable"), false));
  }
  
  public static boolean isAggregatable(ColumnDef column)
    throws ApiException3
  {
    return isAggregatableField(column, false);
  }
  
  public static boolean isAggregatableField(ColumnDef column, boolean defaultIfUnspecified)
    throws ApiException3
  {
    // other:aggregate decides, with aggregatable and then defaultIfUnspecified as the fallbacks,
    // the same way as isFilterable.
    return Strings.parseBoolean(column.resolve("other:aggregate"), Strings.parseBoolean(column.resolve("aggregatable"), defaultIfUnspecified));
  }
  
  public static String resolveInternalName(boolean useProxyTable, DescribeResult fields, String name)
    throws ApiException3
  {
    // Without a proxy table, or when fields is null or lacks the column, the name comes back
    // unchanged.
    if (useProxyTable)
    {
      if (fields != null)
      {
        int index = fields.indexOf(name, null);
        if (index > -1) {
          return Strings.coalesce(getInternalFieldName(fields.getColumn(name)), name);
        }
      }
    }
    else {
      return name;
    }
    return name;
  }
  
  public static String getObjectName(ConnectionContext connection, SelectQuery query, boolean proxyTableEnabled)
    throws ApiException3
  {
    // A query and its source are required; the source table name is then mapped through
    // getObjectInternalName.
    if ((query == null) || (query.getSource() == null)) {
      throw MessageCatalog2.dataSourceException("Object name could not be resolved due to missing table input.");
    }
    return getObjectInternalName(proxyTableEnabled, (ProviderApi)connection, query.getSource().getTableName());
  }
  
  public static boolean hasKnownSuffix(String fieldName)
  {
    // A null name gives false; otherwise any of the custom suffixes at the end of the name counts.
    if (fieldName != null) {
      for (String suffix :  SalesforceConstants.CUSTOM_SUFFIXES) {
        if (fieldName.endsWith(suffix)) {
          return true;
        }
      }
    }
    return false;
  }
  
  public static String getCompoundFieldType(FieldMetadata col)
  {
    // Address compound fields report address even without a compoundfieldtype attribute.
    if ("true".equals(col.resolve("isaddresscompoundfield"))) {
      return "address";
    }
    return col.resolve("compoundfieldtype");
  }
  
  // collects the id values of "Id IN (...)" and "Id = ..." conditions joined by AND
  protected void collectIdFilters(List<String> inValues, String objectName, AbstractElement expression)
    throws ApiException3
  {
    // Only AND branches are followed, so ids under OR are not collected.
    if ((expression instanceof CompoundCriterion))
    {
      CompoundCriterion compound = (CompoundCriterion)expression;
      if (compound.getLogicalOperator() == LogicalOp.And)
      {
        collectIdFilters(inValues, objectName, compound.getLeft());
        collectIdFilters(inValues, objectName, compound.getRight());
      }
    }
    else if ((expression instanceof EqualityCondition))
    {
      EqualityCondition condition = (EqualityCondition)expression;
      FilterOperator operator = condition.getOperator();
      if ((operator == FilterOperator.IN) || (operator == FilterOperator.EQUAL))
      {
        FilterValue column = new FilterValue();FilterValue values = new FilterValue();
        // The condition counts only if its column is id, compared after dropping the "objectName "
        // prefix from the internal name when names are stripped. IN adds every value, while =
        // splits its value on commas, so a,b adds a and b.
        if ((ConfigParser.extractFilterValues(condition, column, values, ConfigParser.describeTable(context, objectName), operator, "")) && 
          (Strings.equalsIgnoreCase((stripNames ? Strings.replace(getInternalFieldName(column.getColumn()), objectName + " ", "") : column.getColumn().getTypeName()), "id"))) {
          if (operator == FilterOperator.IN) {
            inValues.addAll(values.getValues());
          } else {
            String[] keys = Strings.split(values.getValue(), ",");
            if ((inValues != null) && (keys.length > 0)) {
              Strings.addAll(inValues, keys);
            }
          }
        }
      }
    }
  }
  
  protected void loadIterator()
    throws ApiException3
  {
    // Builds the iterator id and stores it in settings for the other batch methods, then restores
    // any batch kept in the state store under that id.
    StateStore store = (StateStore)context.getObject("statestore");
    String iteratorId = ConfigParser.buildIteratorId(context, settings);
    settings.set("iteratorid", iteratorId);
    BatchFileCleanup state = (BatchFileCleanup)store.get(iteratorId);
    if (state != null) {
      batch = state.batch;
    }
  }
  
  protected void startBatchDownload(Callback result)
    throws ApiException3
  {
    // Sets a queue of 15 and a timeout from BulkQueryTimeout minutes (default 20, so 1200
    // seconds). The batch and its download directory are then registered in the state store under
    // the iteratorid setting.
    String filePath = settings.get("batchdownloaddir");
    batch = context.createBatchIterator(result, settings);
    batch.setOverflowPolicy(1);
    int minutes = Strings.parseInt(((ConnectionContext)context.getObject("connection")).getProperty("BulkQueryTimeout"), 20);
    int seconds = minutes * 60;
    batch.setTimeoutSeconds(seconds);
    
    batch.setQueueSize(15);
    
    KeyValueStore store = (StateStore)context.getObject("statestore");
    BatchFileCleanup state = new BatchFileCleanup(batch, filePath);
    store.put(settings.get("iteratorid"), state);
  }
  
  protected void fetchNextPage(int pageNumber)
    throws ApiException3
  {
    // When the batch advances, its next chunk is loaded into the context and paging is reset
    // before the page request; otherwise the page is requested directly.
    if (batch.advance()) {
      try
      {
        batch.fetchInto(context);
      }
      catch (ApiException3 e)
      {
        // release the batch and forget its state before rethrowing
        try
        {
          closeIterator();
        }
        catch (ApiException3 ignored) {}
        String iteratorId;
        try
        {
          iteratorId = settings.get("iteratorid");
          ((KeyValueStore)context.getObject("statestore")).remove(iteratorId);
        }
        catch (ApiException3 ignored) {}
        throw e;
      }
      context.resetPaging();
    }
    requestPage(pageNumber);
  }
  
  protected void requestPage(int pageNumber)
    throws ApiException3
  {
    PageProvider executor = (PageProvider)context.getObject("pageprovider");
    // Page numbers here are zero-based; the provider receives the number plus one as text, so 0
    // becomes 1.
    executor.fetchPage(Strings.intToString(pageNumber + 1));
  }
  
  protected void closeIterator()
    throws ApiException3
  {
    // Closing stored state also deletes the download directory, and failures there are ignored;
    // without stored state only the batch itself is closed.
    StateStore store = (StateStore)context.getObject("statestore");
    BatchFileCleanup state = (BatchFileCleanup)store.get(settings.get("iteratorid"));
    if (state != null) {
      try
      {
        state.close();
      }
      catch (Exception ignored) {}
    } else {
      batch.close();
    }
  }
  
  public static boolean stripCustomSuffix(BindOptions connection)
  {
    // Display names or stripped suffixes each mean names are stripped; isStripNamesEnabled applies
    // the same rule to a ConnectionContext.
    return (connection.getBoolean("UseDisplayNames", false)) || (connection.getBoolean("StripCustomSuffix", false));
  }
  
  public static boolean isStripNamesEnabled(ConnectionContext connection)
  {
    return (isDisplayNamesEnabled((ProviderApi)connection)) || (connection.getBooleanProperty("StripCustomSuffix", false));
  }
  
  public static boolean isReferenceField(DescribeResult metadata, String tableName, String fieldName)
    throws ApiException3
  {
    // A field counts only if the table name is non-empty, the field exists, any compound parent it
    // names exists and is neither address nor location, its sf_type is a picklist type, and its
    // length is 12.
    if (Strings.isNullOrEmpty(tableName)) {
      return false;
    }
    ColumnDef field = metadata.getColumn(fieldName);
    if (field == null) {
      return false;
    }
    String compoundFieldIntName = field.resolve("compoundfieldname");
    if (!Strings.isNullOrEmpty(compoundFieldIntName))
    {
      if (!metadata.hasColumn(compoundFieldIntName)) {
        return false;
      }
      ColumnDef compoundField = metadata.getColumn(compoundFieldIntName);
      String compoundFieldType = compoundField.resolve("sf_type");
      if ((Strings.equalsIgnoreCase(compoundFieldType, "address")) || (Strings.equalsIgnoreCase(compoundFieldType, "location"))) {
        return false;
      }
    }
    return (Strings.containsValue(SalesforceConstants.PICKLIST_TYPES, field.resolve("sf_type"), true)) && (field.getLength() == 12);
  }
  
  public void appendValue(StringBuilder sb, String value)
  {
    appendValueWithPrefix(sb, null, value);
  }
  
  public void appendValueWithPrefix(StringBuilder sb, String prefix, String value)
  {
    // Entries are separated by "; " and a non-null prefix is appended in place of the value, so
    // appending x then y gives "x; y".
    if (sb.length() > 0) {
      sb.append("; ");
    }
    sb.append(Strings.coalesce(prefix, value));
  }
  
  // kept in the state store so the batch and its download directory can be released later
  static class BatchFileCleanup
    implements AutoCloseable
  {
    public final BatchIterator batch;
    public final String directory;
    
    public BatchFileCleanup(BatchIterator batch, String directory)
    {
      this.batch = batch;
      this.directory = directory;
    }
    
    @Override
    public void close()
      throws Exception
    {
      batch.close();
      Strings.deleteDirectory(directory);
    }
  }
}
