package ZenriRel;

/**
 * A marker interface to represent any implementation of a bulk query iterator.
 */
public interface BulkQueryMarker {
}
