/*
 * Builds the rows of an information-schema style column listing. For each schema in the catalog,
 * createCursor gathers table names: either the single table filter or every table the schema's
 * metadata reports. It then asks that metadata for each table's columns and turns each one into a
 * row through buildColumnRow. It returns the rows wrapped in a ListResult over this table's
 * columns.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

final class InformationSchemaColumns extends InformationSchemaTable {
  public InformationSchemaColumns(SchemaConnection con, FieldMetadata[] fields) {
    super(con, fields);
  }
  
  @Override
  public Result createCursor() throws Exception {
    // Rows build up across all schemas; the tables list is reused per schema and emptied at the
    // end of each pass.
    List<ConfigMap> rows = new ArrayList<ConfigMap>();
    List<String> tables = new ArrayList<String>();
    for (SchemaEntry s : getCatalog().schemas) {
      // A non-empty tableFilter replaces the table lookup, so every schema is asked only about
      // that one table name.
      if (this.tableFilter != null && this.tableFilter.length() > 0) {
        tables.add(this.tableFilter);
      } else {
        TableInfo[] tblList = new TableInfo[0];
        // A failed table lookup is only logged; tblList stays empty and the schema adds no rows.
        try {
          tblList = s.metadata.getTables(null, null, null);
        } catch (Exception ex) {
          if (logger != null)
            logger.log(0, this.logSource, Strings.describe(ex)); 
        } 
        for (TableInfo tbl : tblList)
          tables.add(tbl.getName()); 
      } 
      for (String tbl : tables) {
        FieldMetadata[] columns = new FieldMetadata[0];
        try {
          columns = s.metadata.getColumns(null, null, tbl);
        } catch (Exception ex) {
          if (logger != null)
            logger.log(0, this.logSource, Strings.describe(ex)); 
        } 
        // Ordinal positions restart at 1 for each table, so the first column of every table gets
        // "1".
        int i = 1;
        for (FieldMetadata col : columns)
          rows.add(buildColumnRow(s, col, i++)); 
      } 
      // Without this clear, the next schema would query the previous schema's table names again.
      tables.clear();
    } 
    return new ListResult(this.connection, rows, this.columns);
  }
  
  private ConfigMap buildColumnRow(SchemaEntry s, FieldMetadata column, int pos) throws ApiException3 {
    // Two slots passed to ColumnTypes.dataType; a slot still at -1 afterwards leaves
    // NUMERIC_PRECISION or NUMERIC_SCALE out of the row.
    int[] dtPrecisionScale = new int[2];
    ConfigMap row = RsbItemFactory.createDefault();
    row.put("TABLE_CATALOG", "def");
    row.put("TABLE_SCHEMA", s.name);
    row.put("TABLE_NAME", column.getPath());
    // COLUMN_NAME is taken from getTypeName, TABLE_NAME from getPath and DATA_TYPE from getLength.
    row.put("COLUMN_NAME", column.getTypeName());
    row.put("ORDINAL_POSITION", "" + pos);
    if (column.isCreateable()) {
      row.put("IS_NULLABLE", "YES");
    } else {
      row.put("IS_NULLABLE", "NO");
    } 
    int type = column.getLength();
    row.put("DATA_TYPE", ColumnTypes.dataType(type, dtPrecisionScale));
    int maxLen = column.getMaxLength();
    // The same max length fills both the character and octet length keys.
    row.put("CHARACTER_MAXIMUM_LENGTH", "" + maxLen);
    row.put("CHARACTER_OCTET_LENGTH", "" + maxLen);
    if (dtPrecisionScale[0] != -1)
      row.put("NUMERIC_PRECISION", "" + dtPrecisionScale[0]); 
    if (dtPrecisionScale[1] != -1)
      row.put("NUMERIC_SCALE", "" + dtPrecisionScale[1]); 
    row.put("CHARACTER_SET_NAME", "utf8");
    row.put("COLLATION_NAME", "utf8_general_ci");
    row.put("COLUMN_TYPE", ColumnTypes.columnType(type, maxLen, dtPrecisionScale[0], dtPrecisionScale[1], Boolean.valueOf(false)));
    // Only filterable columns are marked "PRI".
    if (column.isFilterable()) {
      row.put("COLUMN_KEY", "PRI");
    } else {
      row.put("COLUMN_KEY", "");
    } 
    row.put("EXTRA", "");
    row.put("PRIVILEGES", "select,insert,update,references");
    row.put("COLUMN_COMMENT", "");
    return row;
  }
}
