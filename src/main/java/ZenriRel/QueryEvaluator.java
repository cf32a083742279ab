package ZenriRel;

// The Salesforce provider's query planner named in its settings: decides how much of a statement SOQL runs and whether the Bulk API serves it.
public final class QueryEvaluator extends BulkQueryExecutor3 {
}
