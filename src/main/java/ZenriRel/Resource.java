/*
 * Marker type: a BaseEdiListener that declares no members of its own.
 */
package ZenriRel;

public interface Resource extends BaseEdiListener {
}
