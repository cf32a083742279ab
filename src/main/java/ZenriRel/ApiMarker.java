package ZenriRel;

/**
 * Marker interface.
 */
public interface ApiMarker {
}
