package ZenriRel;

// Runs a SELECT on a report table through the Analytics REST API, the report's native filters taken from the query; summary and matrix reports give one row per group.
class NativeFilterStrategy implements StatementFactory
{
    @Override
    public ResolutionResult createStatement(ApiRequest request, PropertyMap properties, RequestOptions options) throws ApiException3
    {
        TableInfo table = ConfigParser.getTableInfo(request, request.getParameter("TableName"), true);
        SalesforceRequestHandler json = new SalesforceRequestHandler();
        json.processInput(NativeFilterUtil.loadReportMetadata((ProviderApi) request.getObject("connection"), request, table.getProperty("other:reportId")));
        json.moveTo("/json/reportMetadata/reportFormat/");
        ReportFormat format = NativeFilterUtil.parseFormat(StringUtils.normalize(json.getText(), true));
        return ResolutionResult.of(format == ReportFormat.SUMMARY || format == ReportFormat.MATRIX ? new ReportTag() : new ReportExecutor(), null, false, null);
    }
}
