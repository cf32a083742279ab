package ZenriRel;

// Handles the segments of an ordering.
public interface SegmentRegistry {
}
