package ZenriRel;

public class ColumnMetadataQuery extends SalesforceColumnMetadata implements ResultVisitor {

  private ApiRequest request;

  private boolean supportsNativeTypes;

  @Override
  public void execute(final ApiRequest request) throws ParseException {
    this.request = request;

    super.prepare(request);
    final String reportId =
        FieldLabelResolver.of(request, tableNameRaw, true).getValue("other:reportId");

    supportsNativeTypes = ((ConnectionConfig) holder).getBoolean("SupportNativeDataType", false);

    final ReportMetadataReader reader = new ReportMetadataReader((ConnectionConfig) holder, this);
    try {
      reader.parseJson(NativeFilterUtil.loadReportMetadata(holder, request, reportId));
    } finally {
      try {
        reader.close();
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void visit(final ReportColumn column) throws ParseException {
    request.put("BaseCatalogName", holder.getProviderName());
    request.put("BaseSchemaName", holder.getVersion());
    request.put("TableName", tableNameRaw);
    request.put("IsKey", "false");
    request.put("ColumnName", StringUtils.normalizeName(column.name));
    request.put("DataTypeName", column.dataType);
    request.put("SystemDataType", supportsNativeTypes ? column.nativeType : null);
    request.put("internalcolumnname", column.internalName);
    request.put("NumericScale", getScale(request.getCurrentRow()));
    request.put("NumericPrecision", getPrecision(request.getCurrentRow(), column.dataType));

    if (column instanceof FilterColumn) {
      request.put("other:isNativeFilter", "true");
      request.put("other:filterable", "true");
      if (!StringUtils.isNullOrEmpty(((FilterColumn) column).apiFieldValue)) {
        request.put("other:apifieldvalue", ((FilterColumn) column).apiFieldValue);
        request.put("other:userFieldValue", ((FilterColumn) column).userFieldValue);
      }
      request.put("other:xpath", ((FilterColumn) column).xpath);
      request.put("IsStandardColumn", "true");
    } else {
      request.put("IsStandardColumn", "false");
    }

    super.applyMetadataOverride(request.getCurrentRow());

    request.commitRow();
  }
}
