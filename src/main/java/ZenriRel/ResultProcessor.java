/*
 * Result processor that marks each non-null statement created by the base class as a native query,
 * returns the plan without rewriting it and does nothing on reset.
 */
package ZenriRel;

public class ResultProcessor extends AbstractResultProcessor {

    @Override
    public void reset() throws Exception {
    }

    @Override
    protected Statement2 createResult(MetadataConnection2 conn, RequestInfo ri) throws Exception {
        Statement2 stmt = super.createResult(conn, ri);
        if(stmt != null) {
            stmt.setNativeQuery(true);
        }

        return stmt;
    }

    @Override
    public QueryResult getPlan() throws Exception {
        return this.createPlan();
    }

    @Override
    protected QueryResult rewritePlan(QueryResult plan) throws Exception {
        return plan;
    }
}
