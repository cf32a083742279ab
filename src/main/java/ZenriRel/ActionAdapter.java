package ZenriRel;

// Hands each row an operation returns on to the request that runs the query, as one of its output rows.
class ActionAdapter implements ExecuteOptions
{
    private final ApiRequest request;

    public ActionAdapter(ApiRequest request)
    {
        this.request = request;
    }

    @Override
    public void process(ConfigMap row) throws ApiException3
    {
        request.getCurrentRow().reset(row);
        request.commitRow();
    }
}
