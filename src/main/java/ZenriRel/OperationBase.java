package ZenriRel;

import java.util.ArrayList;

// The base of an operation run for a request: it keeps the request it runs for, takes the parameter batches and handles each request record.
public abstract class OperationBase implements ActionHandler {
    protected ApiRequest request;
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void execute(ApiRequest request) throws ApiException3 {
        this.request = request;
        processRequest(request);
    }

    public String getOperationName() {
        return getClass().getSimpleName();
    }

    public abstract void setParameters(ArrayList<ConfigMap> parameters) throws ApiException3;

    public abstract void processRequest(ApiRequest request) throws ApiException3;

    public void onRequest(ApiRequest request) throws ApiException3 {
        processRequest(request);
    }

    public void onBatch(ArrayList<ConfigMap> batch) throws ApiException3 {
        setParameters(batch);
    }
}
