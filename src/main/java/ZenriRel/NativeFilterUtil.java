package ZenriRel;

import java.util.Locale;

// Helpers for Salesforce report metadata: type mapping, report format and native filter values.
final class NativeFilterUtil {
  private NativeFilterUtil() {
  }

  static String mapType(String reportType, boolean currencyAsDouble, boolean booleansAsStrings, boolean binaryType) {
    String type = reportType == null ? "" : reportType.trim().toLowerCase(Locale.ROOT);
    switch (type) {
      case "currency":
        return currencyAsDouble ? "double" : "decimal";
      case "double":
      case "percent":
        return "double";
      case "int":
      case "integer":
        return "int";
      case "long":
        return "long";
      case "boolean":
        return booleansAsStrings ? "string" : "boolean";
      case "date":
        return "date";
      case "datetime":
        return "datetime";
      case "time":
        return "time";
      case "base64":
      case "base64binary":
        return binaryType ? "binary" : "string";
      default:
        return "string";
    }
  }

  static String loadReportMetadata(ProviderApi connection, ApiRequest request, String reportId) throws ApiException3 {
    if (Strings.isNullOrEmpty(reportId)) {
      throw MessageCatalog2.dataSourceException("The report id of the table is missing.");
    }
    return getJson(request, SalesforceSessionLogin.getInstanceUrl(request).getAnalyticsReportsUrl(reportId)
        .addPathSegments(new String[] {"describe"}).build(false));
  }

  static String getJson(ApiRequest request, String url) throws ApiException3 {
    RequestInfo info = SoapRequestFactory.newBearerRequest(request, request.getSettings(), url, AbstractTask.getSessionId(request),
        "application/json", "application/json");
    StringBuilder text = new StringBuilder();
    BaseEdiHandler handler = RequestRunner.prepare(info, new ExecutableStep() {
      public void reset() {
        text.setLength(0);
      }

      public void characters(char[] chars, int start, int length) {
        text.append(chars, start, length);
      }

      public void finish() {
      }
    });
    try {
      handler.send();
    } finally {
      handler.close();
    }
    return text.toString();
  }

  static boolean handlesTable(ConnectionContext connection, String tableName) throws ApiException3 {
    if (tableName == null || !connection.getBoolean("IncludeReports", false))
      return false;
    for (TableInfo table : connection.listTables(connection.getCatalog(), connection.getSchemaName(), tableName, false).getTables()) {
      if (tableName.equalsIgnoreCase(table.getName()) && !Strings.isNullOrEmpty(table.getProperty("other:reportId")))
        return true;
    }
    return false;
  }

  static java.util.HashMap<String, ColumnDef> mapColumnsByLabel(DescribeResult table) {
    java.util.HashMap<String, ColumnDef> columns = new java.util.HashMap<String, ColumnDef>();
    for (ColumnDef column : table.getColumns()) {
      if (isNativeFilter(column))
        continue;
      String key = Strings.coalesce(column.resolve("other:internalname"), column.resolve("internalcolumnname"));
      if (Strings.isEmpty(key))
        key = column.getLabel();
      columns.put(Strings.isEmpty(key) ? column.getTypeName() : key, column);
    }
    return columns;
  }

  static String getContentType() {
    return "application/json";
  }

  static boolean isEnabled(BindOptions connection) {
    return connection.getBoolean("IncludeReports", false);
  }

  static boolean isSupported(DescribeResult table) {
    if (table == null)
      return false;
    for (ColumnDef column : table.getColumns())
      if (isNativeFilter(column))
        return true;
    return false;
  }

  static ReportFormat parseFormat(String format) {
    if (format == null)
      return ReportFormat.UNKNOWN;
    String name = StringUtils.cleanValue(format, true).trim();
    for (ReportFormat f : ReportFormat.values())
      if (f.name().equalsIgnoreCase(name))
        return f;
    return ReportFormat.UNKNOWN;
  }

  static boolean isNativeFilter(FieldMetadata field) {
    return field != null && Strings.toBoolean(field.resolve("other:isNativeFilter"), false);
  }

  static String formatFilterValue(FieldMetadata field, String value, boolean toLabel) {
    if (value == null || field == null)
      return value;
    String apiValues = field.resolve("other:apifieldvalue");
    String userValues = field.resolve("other:userFieldValue");
    if (Strings.isEmpty(apiValues) || Strings.isEmpty(userValues))
      return value;
    String[] from = (toLabel ? apiValues : userValues).split(",");
    String[] to = (toLabel ? userValues : apiValues).split(",");
    StringBuilder sb = new StringBuilder();
    for (String part : value.split(";", -1)) {
      if (sb.length() > 0)
        sb.append(';');
      sb.append(translate(part, from, to));
    }
    return sb.toString();
  }

  private static String translate(String value, String[] from, String[] to) {
    String v = value.trim();
    for (int i = 0; i < from.length && i < to.length; i++)
      if (from[i].trim().equalsIgnoreCase(v))
        return to[i].trim();
    return value;
  }
}
