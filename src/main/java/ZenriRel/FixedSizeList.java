/*
 * Builds a ListBase from two objects and then calls its a method with 5.
 */
package ZenriRel;

public class FixedSizeList extends ListBase {
	public FixedSizeList(final Object obj, final Object obj2) {
		super(obj, obj2);
		this.a(5);
	}
}
