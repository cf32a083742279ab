/*
 * Declares a single callback that receives one int value.
 */
package ZenriRel;

public interface IndexListener {
	void onValue(final int p0);
}
