/*
 * Lists the two window frame units, ROWS and RANGE.
 */
package ZenriRel;

public enum WindowFrameType {
	ROWS,
	RANGE
}
