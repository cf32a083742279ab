package ZenriRel;

/**
 * A marker interface.
 */
public abstract class ResultMarker extends ResultBase {

}
