package ZenriRel;

// The step of statement checking and rewriting that a QueryNodeHandler carries out.
public enum ExpressionType {
    ComparisonQuantifier,
    NestedJoin,
    ResolveObjectNames,
    ResolveTableAlias,
    StrExprOrderBy,
    TableauOperator
}
