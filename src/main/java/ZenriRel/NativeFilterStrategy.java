package ZenriRel;

// Runs a SELECT on a report table through the Analytics REST API, the report's native filters taken from the query.
class NativeFilterStrategy implements StatementFactory
{
    @Override
    public ResolutionResult createStatement(ApiRequest request, PropertyMap properties, RequestOptions options) throws ApiException3
    {
        return ResolutionResult.of(new ReportExecutor(), null, false, null);
    }
}
