package ZenriRel;

// Where a bulk operation reports the outcome of its batches.
public interface StatusReporter {

    StatusWriter getStatusWriter();
}
