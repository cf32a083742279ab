package ZenriRel;

// The run-time behaviour of a script tag.
public interface TagHandler {
    void process(ExecutionContext ctx) throws ApiException3;
}
