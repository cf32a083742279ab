/*
 * Marker interface that adds nothing to ProtocolSink.
 */
package ZenriRel;

public interface ServiceMarker extends ProtocolSink
{
}
