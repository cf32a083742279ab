package ZenriRel;

// Receives each row an operation hands back.
public interface ExecuteOptions {
    void process(ConfigMap row) throws ApiException3;
}
