/*
 * Empty marker interface with no methods for implementers to provide.
 */
package ZenriRel;

public interface ResultMarker3 {
}
