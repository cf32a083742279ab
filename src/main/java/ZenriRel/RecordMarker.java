package ZenriRel;

/**
 * Marker interface.
 */
public interface RecordMarker
{

}
