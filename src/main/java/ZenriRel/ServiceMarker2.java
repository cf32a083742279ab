/*
 * Declares no members of its own beyond those of FlagArrayHandler.
 */
package ZenriRel;

public interface ServiceMarker2 extends FlagArrayHandler
{
}
