package ZenriRel;

// A request that runs inside a script call, carrying the execution context of that call.
public class ApiRequestContext extends ApiRequest {
    private final ExecutionContext executionContext;

    public ApiRequestContext(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public RsbItem getState() {
        return executionContext.getOutputItem();
    }
}
