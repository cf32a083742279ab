package ZenriRel;

// The outcome of one request run in the background: its result or the error that stopped it.
public class RequestResult {

    private final int requestId;
    private String result;
    private Exception error;

    public RequestResult(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getResult() {
        return result;
    }

    protected void setResult(String result) {
        this.result = result;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
