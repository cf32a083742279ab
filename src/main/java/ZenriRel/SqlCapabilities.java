package ZenriRel;

// The SQL capability level the Salesforce provider declares: SOQL takes part of a query's criteria, the rest is evaluated locally.
public final class SqlCapabilities {
    public static final String standard = "Partial";

    private SqlCapabilities() {
    }
}
