/*
 * Mutable holder for one public boolean flag that starts false.
 */
package ZenriRel;

public final class Toggle
{
	public boolean enabled;
}
