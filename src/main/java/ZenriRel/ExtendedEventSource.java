package ZenriRel;

/**
 * Marker interface extending EventSource.
 * 
 *
 */
public interface ExtendedEventSource extends EventSource {
}
