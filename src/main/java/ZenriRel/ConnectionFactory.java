package ZenriRel;

// Creates the stand-alone requests internal calls run with, and keeps the EC2 instance id once looked up.
public class ConnectionFactory {
    static volatile String ec2InstanceId;

    public static ConnectionHandler2 createHandler(RequestInfo request, ExecutableStep parser) {
        return new ConnectionHandler2(request, parser);
    }

    public ApiRequest createRequest() {
        return new ApiRequest(new ConfigMap());
    }
}
