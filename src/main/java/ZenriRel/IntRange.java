/*
 * Plain pair of int bounds, min and max, set by the constructor.
 */
package ZenriRel;

public class IntRange {
	int min;
	int max;

	IntRange(int min, int max) {
		this.min=min;
		this.max=max;
	}
}
