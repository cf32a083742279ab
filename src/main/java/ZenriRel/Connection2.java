package ZenriRel;

// The parse context of one connection: statements parsed through it are written back in its SQL dialect, and it tells how much of a statement the connection's query planner lets the server run.
public class Connection2 extends ParseContext implements StatementFactory2 {
    private final String dialect;
    private ProviderApi connection;

    public Connection2(String dialect) {
        this.dialect = dialect;
    }

    public String getDialect() {
        return dialect;
    }

    @Override
    public void setContext(ProviderApi connection) {
        this.connection = connection;
    }

    @Override
    public QueryContext2 createStatement(RequestInfo command) throws Exception {
        return createBulkStatement(new CacheAware(connection, command));
    }

    @Override
    public QueryContext2 createBulkStatement(Statement2 statement) throws Exception {
        StatementFactory2 planner = planner();
        return planner == null ? new PushdownPlan(Completeness.None) : planner.createBulkStatement(statement);
    }

    @Override
    public QueryContext2 createQueryStatement(RequestInfo command) throws Exception {
        StatementFactory2 planner = planner();
        return planner == null ? new PushdownPlan(Completeness.None) : planner.createQueryStatement(command);
    }

    private StatementFactory2 planner() throws Exception {
        Object named = connection == null ? null : connection.evaluate(ConnectionProperty.QueryEvaluation);
        if (!(named instanceof Class) || !StatementFactory2.class.isAssignableFrom((Class) named)) {
            return null;
        }
        StatementFactory2 planner = (StatementFactory2) ((Class) named).getDeclaredConstructor().newInstance();
        planner.setContext(connection);
        return planner;
    }
}
