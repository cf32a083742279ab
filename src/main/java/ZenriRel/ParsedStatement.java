package ZenriRel;

public class ParsedStatement {
    protected final String text;
    protected AbstractSourceObject statement;
    protected final QueryType type;
    protected boolean internal;
    protected Object executionPlan;

    public ParsedStatement(String text, AbstractSourceObject statement, QueryType type) {
        this.text = text;
        this.statement = statement;
        this.type = type == null ? QueryType.UNKNOWN : type;
    }

    public static ParsedStatement parse(String sql) throws Exception {
        return SelectQuery.parse(sql);
    }

    public String getText() {
        return this.text;
    }

    public AbstractSourceObject getStatement() {
        return this.statement;
    }

    public AbstractSourceObject getRoot() {
        return this.statement;
    }

    public QueryType getType() {
        return this.type;
    }

    public StatementType getStatementType() {
        return (StatementType) this.type;
    }

    public boolean isQueryCall() {
        return this.type == QueryType.SELECT || this.type == QueryType.EXEC || this.type == QueryType.CALL || this.type == QueryType.SP;
    }

    public boolean isInternal() {
        return this.internal;
    }

    public Object getExecutionPlan() {
        return this.executionPlan;
    }

    public boolean applyRules(RuleSet rules, Executor executor) throws Exception {
        boolean modified = false;
        if (rules.contains("ReplaceOrLogicalOperatorWithInClause"))
            modified = new OrMergeOptimizer().rewrite(this);
        if (modified && executor != null && executor.getLogger() != null)
            executor.getLogger().log(3, LogCategory.QUERY, "Replaced OR operators with IN clauses.");
        return modified;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
