package ZenriRel;

// Runs a SELECT through the SOAP API: the built SOQL goes out in a query call, the following pages in queryMore calls.
class SoapQueryStrategy extends BaseSoqlQuery implements StatementFactory
{
    public SoapQueryStrategy(Statement2 statement, SoqlBuilder builder, String objectName, String tableName, boolean stripNames,
            boolean useDisplayNames, boolean stripCustomSuffix, boolean aggregateCompoundFields)
    {
        super(statement, builder, objectName, tableName, stripNames);
    }

    @Override
    public ResolutionResult createStatement(ApiRequest request, PropertyMap properties, RequestOptions options) throws ApiException3
    {
        ProviderApi connection = (ProviderApi) request.getObject("connection");
        String locator = request.getString("rows@next");
        boolean paged = request.getObject("pageprovider") instanceof PagedQueryResult;

        properties.put("query", buildQuery(request, (ConfigMap) properties));
        properties.put("batchsize", Strings.intToString(SalesforceQueryBase.getPageSize(connection, m_filterField)));
        if (!Strings.isEmpty(m_builder.getAliasMapping()))
            properties.put("aliasmapping", m_builder.getAliasMapping());
        if (m_builder.getContext().hasOffsetSet())
            m_builder.putJoinProperties(properties);

        Callback callback;
        if (paged || Strings.isEmpty(locator))
        {
            callback = new ResultPageCallback(options);
        }
        else
        {
            properties.put("querylocator", locator);
            callback = new QueryMoreAction(options);
        }
        return ResolutionResult.of(callback, getQueryPlan(request), m_builder.getContext().hasOffsetSet(), m_filterField);
    }
}
