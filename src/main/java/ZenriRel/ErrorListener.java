/*
 * Callback interface that receives each reported error as an Exception.
 */
package ZenriRel;

public interface ErrorListener {

	void onError(Exception error);
}
