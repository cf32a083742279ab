package ZenriRel;

public interface ActionHandler {
    void execute(ApiRequest request) throws ApiException3;

    String getOperationName();
}
