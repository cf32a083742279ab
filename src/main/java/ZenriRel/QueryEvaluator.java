package ZenriRel;

// Marks the Salesforce provider's choice of local query evaluation: the class is named in the provider settings, not called.
public final class QueryEvaluator {
}
