/*
 * Presents database functions as the sys_functions virtual table. listFunctions takes catalog,
 * schema and function name criteria from the statement, requests functions but not procedures from
 * the connection context with sorting and schema expansion taken from connection options, and
 * turns each result into a row wrapped as a property map.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysFunctionsTable
  extends VirtualTable
{
  public SysFunctionsTable()
    throws Exception
  {
    super("sys_functions");
  }
  
  @Override
  public void initColumns()
    throws Exception
  {
    // Columns 0 to 5 are strings with the given maximum lengths; the column indexes match the
    // positions listFunctions fills.
    columns = new ColumnDef7[7];
    columns[0] = stringColumn(0, "CatalogName", 255);
    columns[1] = stringColumn(1, "SchemaName", 255);
    columns[2] = stringColumn(2, "FunctionName", 255);
    columns[3] = stringColumn(3, "Description", 512);
    columns[4] = stringColumn(4, "FunctionType", 512);
    columns[5] = stringColumn(5, "SpecificName", 255);
    columns[6] = column(6, "FunctionKind");
    super.initColumns();
  }
  
  @Override
  protected ConfigKey getType()
  {
    return ConfigKey.CustomizedProcedures;
  }
  
  @Override
  public List<PropertyMap> listFunctions(MetadataConnection2 mcon, StatementContext rtse, AbstractLoadStatement stmt, ElementList elList)
    throws Exception
  {
    MetadataConnection mc = (MetadataConnection)mcon;
    ConnectionContext cc = (ConnectionContext)mc.getDatabase();
    String catalog = getCriteriaValue(stmt, "CatalogName", elList);
    String schema = getCriteriaValue(stmt, "SchemaName", elList);
    String name = getCriteriaValue(stmt, "FunctionName", elList);
    MetadataListOptions prefs = new MetadataListOptions();
    prefs.expandCatalogSchemas = cc.getBooleanOption(ConfigKey.ExpandCatalogSchemas, true);
    prefs.includeProcedures = false;
    prefs.includeFunctions = true;
    prefs.sortResults = cc.getBooleanOption(ConfigKey.SortProcedures, true);
    prefs.loadDetails = true;
    FunctionInfo[] funcs = null;
    try
    {
      funcs = cc.getFunctions(catalog, schema, name, prefs);
    }
    catch (Exception e)
    {
      // Failures are swallowed unless shouldRethrow says otherwise, leaving funcs null and giving
      // an empty result.
      if (shouldRethrow(mcon, rtse, e)) {
        throw e;
      }
    }
    if (funcs == null) {
      return new ArrayList();
    }
    List matches = new ArrayList();
    ExtraColumn[] tableColumnId = getRequestedColumns(mcon);
    ColumnDef7[] rscols = selectColumns(columns, tableColumnId);
    HashMap names = buildColumnIndex(rscols);
    for (int i = 0; i < funcs.length; i++)
    {
      FunctionInfo pm = funcs[i];
      Vector row = new Vector(rscols.length);
      // setSize pads the row with nulls so set can write each position.
      row.setSize(rscols.length);
      String funcType = pm.getProperty("FunctionKind");
      if (StringUtils.isNullOrEmpty(funcType)) {
        // A missing FunctionKind property is reported as "1".
        funcType = "1";
      }
      row.set(0, pm.getCatalog());
      row.set(1, pm.getSchema());
      row.set(2, pm.getName());
      row.set(3, pm.getDescription());
      row.set(4, pm.getFunctionType());
      row.set(5, pm.getSpecificName());
      row.set(6, funcType);
      // Extra requested columns are then filled from the same function info.
      fillExtraColumns(tableColumnId, row, pm);
      // Each row carries the column-name index built from the selected columns.
      RsbItem item = new RsbItem("", new RowData(false, names, row, null));
      matches.add(new ItemPropertyMap(item, true));
    }
    return matches;
  }
}
