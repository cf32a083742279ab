package ZenriRel;

public interface TelemetryClient {
    void record(ConnectionConfig config, int event, int count);
}
