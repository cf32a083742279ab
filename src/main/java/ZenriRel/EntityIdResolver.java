/*
 * Maps table names to entity durable IDs by querying entity definitions once, during construction.
 * loadEntities pairs each returned qualified API name with a table name from the internal-name
 * map, then fills both a name-to-ID map and an ordered ID list. After that, the lookup methods
 * only read these collections. The legacyNames flag switches the query and its column names
 * between spaced and compact forms.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

class EntityIdResolver
{
  private final BindOptions connection;
  private final boolean legacyNames;
  private final ArrayList<String> durableIds;
  private final HashMap<String, String> idsByApiName;
  
  EntityIdResolver(BindOptions connection, boolean legacyNames)
    throws ApiException3
  {
    this.connection = connection;
    this.legacyNames = legacyNames;
    this.durableIds = new ArrayList();
    this.idsByApiName = new HashMap();
    loadEntities();
  }
  
  /**
   * Returns the live list, not a copy, in query order; it is empty when the internal-name map was
   * empty.
   */
  public ArrayList<String> getDurableIds()
  {
    return this.durableIds;
  }
  
  public boolean containsApiName(String apiName)
  {
    return (!Strings.isNullOrEmpty(apiName)) && (this.idsByApiName.containsKey(apiName));
  }
  
  /**
   * Null, empty and unknown names all throw rather than returning null; containsApiName tests the
   * same conditions without throwing.
   */
  public String getDurableId(String apiName)
    throws ApiException3
  {
    if ((Strings.isNullOrEmpty(apiName)) || (!this.idsByApiName.containsKey(apiName))) {
      throw MessageCatalog2.dataSourceException("Entity ID '{0}' not found.", new Object[] { apiName });
    }
    return this.idsByApiName.get(apiName);
  }
  
  private void loadEntities()
    throws ApiException3
  {
    Result result = null;
    try
    {
      HashMap tableNamesByInternalName = SalesforceQueryBase.fetchInternalNameMap((ConnectionContext)this.connection);
      // With no known tables nothing is queried, so both collections stay empty.
      if (tableNamesByInternalName.size() == 0) {
        return;
      }
      result = queryEntityDefinitions();
      HashMap columnIndexes = null;
      while (result.next())
      {
        // Column positions are learned once, from the first row, keyed by lower-cased column name
        // so that readColumn matches regardless of case.
        if (columnIndexes == null)
        {
          columnIndexes = new HashMap();
          for (int i = 0; i < result.getColumns().length; i++) {
            columnIndexes.put(Strings.toLowerCase(result.getColumns()[i].getTypeName()), Integer.valueOf(i));
          }
        }
        String qualifiedApiName = readColumn(result, columnIndexes, this.legacyNames ? "qualified api name" : "qualifiedapiname");
        String durableId = readColumn(result, columnIndexes, this.legacyNames ? "durable id" : "durableid");
        // Rows whose lower-cased qualified name is not a known internal name are skipped; e.g. a
        // map entry "account" to "Account" matches a row named "Account" and stores its durable ID
        // under "Account".
        if (!tableNamesByInternalName.containsKey(Strings.toLowerCase(qualifiedApiName))) {
          continue;
        }
        ((HashMap)this.idsByApiName).put(tableNamesByInternalName.get(Strings.toLowerCase(qualifiedApiName)), durableId);
        this.durableIds.add(durableId);
      }
    }
    catch (Exception e)
    {
      // Any exception inside the try, including a missing column reported by readColumn, reaches
      // callers wrapped as a data source exception.
      throw RteExceptions.dataSourceException(e);
    }
    finally
    {
      if (result != null) {
        try
        {
          // Close failures are swallowed so they cannot replace the load result or its exception.
          result.close();
        }
        catch (Exception ignored) {}
      }
    }
  }
  
  private Result queryEntityDefinitions()
    throws Exception
  {
    String sql = this.legacyNames ? "SELECT [Durable Id],[Qualified Api Name] FROM [Entity Definition]" : "SELECT [DurableId],[QualifiedApiName] FROM [EntityDefinition]";
    return ((ConnectionContext)this.connection).getMetadataConnection(false).executeQuery(new CacheAware(this.connection, new RequestInfo(SelectQuery.parse(sql), 1)), new ElementList(), 0);
  }
  
  private String readColumn(Result result, HashMap<String, Integer> columnIndexes, String columnName)
    throws Exception
  {
    // A name absent from the first row's columns throws instead of reading from a wrong index.
    Integer index = columnIndexes.get(Strings.toLowerCase(columnName));
    if (index == null) {
      throw MessageCatalog2.dataSourceException("Column '{0}' not found in result set.", new Object[] { columnName });
    }
    return (String)result.getValue(index.intValue(), 12);
  }
}
