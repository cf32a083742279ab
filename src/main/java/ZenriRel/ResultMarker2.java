/*
 * Marker interface extending EventSource without adding any methods of its own.
 */
package ZenriRel;

public interface ResultMarker2
  extends EventSource
{
}
