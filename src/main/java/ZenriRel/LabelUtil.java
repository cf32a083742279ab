package ZenriRel;

// Reads the Salesforce facts kept as attributes of a described column.
class LabelUtil {

  public static boolean isCustomField(ColumnDef column) {
    String custom = column.resolve("custom");
    if (custom == null) {
      custom = column.resolve("OTHER:custom");
    }
    return Strings.parseBoolean(custom, false);
  }

  public static boolean isAggregatableField(FieldMetadata column, boolean defaultValue) {
    return Strings.toBoolean(column.resolve("aggregatable"), defaultValue);
  }

  public static String getInternalFieldName(FieldMetadata column) {
    return Strings.coalesce(column.resolve("internal"), column.resolve("other:internalname"));
  }

  public static Object findCachedResult(ConnectionContext connection, SelectStatement statement, String tableName) {
    return tableName == null ? null : ConfigParser.getCached(connection, Strings.normalizeKey(tableName));
  }
}
