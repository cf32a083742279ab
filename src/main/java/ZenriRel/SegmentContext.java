package ZenriRel;

// The place in a document's structure a transaction header or trailer is completed for.
public interface SegmentContext {
}
