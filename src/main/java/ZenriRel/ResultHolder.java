/*
 * Mutable holder for a single IndexedBytes value, null until a caller sets it.
 */
package ZenriRel;

class ResultHolder {
	public IndexedBytes value = null;
}
