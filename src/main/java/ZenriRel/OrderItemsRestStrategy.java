package ZenriRel;

// Runs a SELECT on OrderItemsRest: the order and its items are read from the Commerce REST API.
class OrderItemsRestStrategy implements StatementFactory
{
    @Override
    public ResolutionResult createStatement(ApiRequest request, PropertyMap properties, RequestOptions options) throws ApiException3
    {
        return ResolutionResult.of(new OrderItemsQuery(), null, false, null);
    }
}
