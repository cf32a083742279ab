package ZenriRel;

// A stream of the segments of an ordering.
public interface SegmentStream {
}
