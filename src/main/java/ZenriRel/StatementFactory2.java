package ZenriRel;

public interface StatementFactory2 {
    QueryContext2 createStatement(RequestInfo command) throws Exception;

    QueryContext2 createBulkStatement(Statement2 statement) throws Exception;

    QueryContext2 createQueryStatement(RequestInfo command) throws Exception;

    void setContext(ProviderApi connection);
}
