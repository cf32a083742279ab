/*
 * Enumerates seven query node kinds, among them nested joins and queries, pivots and TVF.
 */
package ZenriRel;

public enum QueryNodeType {
	NestedJoin, NestedQuery, SimpleTable, JoinPart, CrossApply, Pivot, TVF
}
