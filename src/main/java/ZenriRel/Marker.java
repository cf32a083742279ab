package ZenriRel;

/**
 * Declares no members of its own; it only marks a BaseSource type.
 */
public interface Marker extends BaseSource
{
}
