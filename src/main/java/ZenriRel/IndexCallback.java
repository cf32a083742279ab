/*
 * Single-method callback that receives one int index, usable as a lambda.
 */
package ZenriRel;

public interface IndexCallback {
	void accept(int indexTarget);
}
