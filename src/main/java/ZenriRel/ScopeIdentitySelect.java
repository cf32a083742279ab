package ZenriRel;

/**
 * Returns the SCOPE_IDENTITY row: the Id of the last row the connection
 * inserted, NULL before any insert.
 * 
 */
class ScopeIdentitySelect extends BaseStatement {
	
	private boolean usesScopeIdentity = false;
	
    @Override
    public void detect() throws Exception {
        // Evaluates SCOPE_IDENTITY with no arguments and keeps only whether the result is true.
        AggregateExpression sfn = new AggregateExpression("SCOPE_IDENTITY", new CloneableList<AbstractElement>());
        BaseQueryProcessor p2 = connection.getQueryProcessor();
        AbstractElement result = p2.evaluate(sfn);
        usesScopeIdentity = result.asBoolean();
    }

	@Override
	public Result fetchResult() throws Exception {
		// The query is bound to this statement's connection and holder before it is finished and
		// built.
		ScopeIdentityQuery query = new ScopeIdentityQuery();
		query.setConnection(this.connection);
		query.setHolder(holder);
		query.setMode(1);
		query.finish();
		return query.build();
	}

}
