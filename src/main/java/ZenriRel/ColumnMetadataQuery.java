/*
 * Writes one column-metadata row per report field. execute looks up the reportId stored for the
 * table, loads that report's metadata and hands it to a ReportMetadataReader with this object as
 * the visitor. visit then fills the current row from each field, marks native filters as
 * filterable, applies any metadata override and commits the row.
 */
package ZenriRel;

public class ColumnMetadataQuery extends SalesforceColumnMetadata implements ResultVisitor {

  /**
   * Set by execute so that visit, which receives only the field, writes to the same request;
   * execute must run first.
   */
  private ApiRequest request;

  /**
   * Read from the SupportNativeDataType option, default false; when false, visit writes null for
   * SystemDataType.
   */
  private boolean supportsNativeTypes;

  @Override
  public void execute(final ApiRequest request) throws ParseException {
    this.request = request;

    super.initialize(request);
    final String reportId =
        ConfigParser.getTableInfo(request, tableNameRaw, true).getProperty("other:reportId");

    supportsNativeTypes = ((BindOptions) connection).getBoolean("SupportNativeDataType", false);

    final ReportMetadataReader reader = new ReportMetadataReader((ConnectionContext) connection, this);
    try {
      reader.parseJson(NativeFilterUtil.loadReportMetadata(connection, request, reportId));
    } finally {
      try {
        reader.close();
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void visit(final FieldInfo column) throws ParseException {
    request.put("BaseCatalogName", ((ConnectionContext) connection).getCatalog());
    request.put("BaseSchemaName", ((ConnectionContext) connection).getSchemaName());
    request.put("TableName", tableNameRaw);
    request.put("IsKey", "false");
    request.put("ColumnName", StringUtils.normalizeName(column.name));
    request.put("DataTypeName", column.sqlType);
    request.put("SystemDataType", supportsNativeTypes ? column.dataType : null);
    request.put("internalcolumnname", column.id);
    request.put("NumericScale", getScale(request.getCurrentRow()));
    request.put("NumericPrecision", getPrecision(request.getCurrentRow(), column.sqlType));

    if (column instanceof FilterInfo) {
      request.put("other:isNativeFilter", "true");
      request.put("other:filterable", "true");
      if (!StringUtils.isNullOrEmpty(((FilterInfo) column).values)) {
        request.put("other:apifieldvalue", ((FilterInfo) column).values);
        request.put("other:userFieldValue", ((FilterInfo) column).labels);
      }
      request.put("other:xpath", ((FilterInfo) column).valuePath);
      request.put("IsStandardColumn", "true");
    } else {
      request.put("IsStandardColumn", "false");
    }

    // Runs after every default value is put and just before commitRow.
    super.applyMetadataOverride(request.getCurrentRow());

    request.commitRow();
  }
}
