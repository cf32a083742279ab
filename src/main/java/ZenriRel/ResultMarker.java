package ZenriRel;

/**
 * A marker interface.
 */
public interface ResultMarker extends ResultBase {

}
