package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

class EntityIdResolver
{
  private final BindOptions connection;
  private final boolean legacyNames;
  private final ArrayList<String> durableIds;
  private final HashMap<String, String> idsByApiName;
  
  EntityIdResolver(BindOptions paramBindOptions, boolean paramBoolean)
    throws ApiException3
  {
    this.connection = paramBindOptions;
    this.legacyNames = paramBoolean;
    this.durableIds = new ArrayList();
    this.idsByApiName = new HashMap();
    loadEntities();
  }
  
  public ArrayList<String> getDurableIds()
  {
    return this.durableIds;
  }
  
  public boolean containsApiName(String paramString)
  {
    return (!Strings.isNullOrEmpty(paramString)) && (this.idsByApiName.containsKey(paramString));
  }
  
  public String getDurableId(String paramString)
    throws ApiException3
  {
    if ((Strings.isNullOrEmpty(paramString)) || (!this.idsByApiName.containsKey(paramString))) {
      throw MessageCatalog2.dataSourceException("Entity ID '{0}' not found.", new Object[] { paramString });
    }
    return (String)this.idsByApiName.get(paramString);
  }
  
  private void loadEntities()
    throws ApiException3
  {
    Result localResult = null;
    try
    {
      HashMap localHashMap = SalesforceQueryBase.fetchInternalNameMap((ConnectionContext)this.connection);
      if (localHashMap.size() == 0) {
        return;
      }
      localResult = queryEntityDefinitions();
      HashMap localHashMap1 = null;
      while (localResult.next())
      {
        if (localHashMap1 == null)
        {
          localHashMap1 = new HashMap();
          for (int i = 0; i < localResult.getColumns().length; i++) {
            localHashMap1.put(Strings.toLowerCase(localResult.getColumns()[i].getTypeName()), Integer.valueOf(i));
          }
        }
        String str1 = readColumn(localResult, localHashMap1, this.legacyNames ? "qualified api name" : "qualifiedapiname");
        String str2 = readColumn(localResult, localHashMap1, this.legacyNames ? "durable id" : "durableid");
        if (!localHashMap.containsKey(Strings.toLowerCase(str1))) {
          continue;
        }
        ((HashMap)this.idsByApiName).put(localHashMap.get(Strings.toLowerCase(str1)), str2);
        this.durableIds.add(str2);
      }
    }
    catch (Exception localException2)
    {
      throw RteExceptions.dataSourceException(localException2);
    }
    finally
    {
      if (localResult != null) {
        try
        {
          localResult.close();
        }
        catch (Exception localException4) {}
      }
    }
  }
  
  private Result queryEntityDefinitions()
    throws Exception
  {
    String str = this.legacyNames ? "SELECT [Durable Id],[Qualified Api Name] FROM [Entity Definition]" : "SELECT [DurableId],[QualifiedApiName] FROM [EntityDefinition]";
    return ((ConnectionContext)this.connection).getMetadataConnection(false).executeQuery(new CacheAware(this.connection, new RequestInfo(SelectQuery.parse(str), 1)), new ElementList(), 0);
  }
  
  private String readColumn(Result paramResult, HashMap<String, Integer> paramHashMap, String paramString)
    throws Exception
  {
    Integer localInteger = (Integer)paramHashMap.get(Strings.toLowerCase(paramString));
    if (localInteger == null) {
      throw MessageCatalog2.dataSourceException("Column '{0}' not found in result set.", new Object[] { paramString });
    }
    return (String)paramResult.getValue(localInteger.intValue(), 12);
  }
}
