/*
 * A hierarchy of result kinds with no behaviour of their own. Only RangeResult carries data: a
 * start and an end that are -1 until set, and an optional row filter.
 */
package ZenriRel;

public abstract class ResultBase
{
	public static class PlainResult extends ResultBase {}

	public static class FlagResult extends ResultBase {}

	public static class GroupedResult extends ResultBase {}
	
	public static class GroupedDetailResult extends GroupedResult {}

	public static class GroupedSimpleResult extends GroupedResult {}

	/**
	 * A RangeResult carries range information and an optional filter.
	 */
	public static class RangeResult extends ResultBase
	{
		public int start  = -1;
		public int end = -1;
		public RowFilter filter = null;
	}
}
