package ZenriRel;

// How a feed url is to be requested: the HTTP method to use.
public class RequestSpec {
    public final String method;

    public RequestSpec(String method) {
        this.method = method;
    }
}
