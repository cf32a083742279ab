package ZenriRel;

// Raised to the consumer of a result iterator when the call feeding it was aborted.
public class IteratorAbortedException extends ApiException3 {
    public IteratorAbortedException(String reason) {
        super("rsb:iterator", reason == null ? "The iterator was aborted." : reason);
    }
}
