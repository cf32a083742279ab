package ZenriRel;

import java.util.Vector;

/**
 * Returns the SCOPE_IDENTITY row when the function evaluates to true;
 * otherwise builds an empty result set.
 * 
 */
class ScopeIdentitySelect extends BaseStatement {
	
	private boolean usesScopeIdentity = false;
	
    @Override
    public void detect() throws Exception {
        AggregateExpression sfn = new AggregateExpression("SCOPE_IDENTITY", new CloneableList<AbstractElement>());
        BaseQueryProcessor p2 = connection.getQueryProcessor();
        AbstractElement result = p2.evaluate(sfn);
        usesScopeIdentity = result.asBoolean();
    }

	@Override
	public Result fetchResult() throws Exception {
		if (usesScopeIdentity) {
			ScopeIdentityQuery query = new ScopeIdentityQuery();
            query.setConnection(this.connection);
            query.setHolder(holder);
            query.setMode(1);
			query.finish();
			return query.build();
		} else {
		    ResultSetBuilder builder = new ResultSetBuilder(connection, null);
            FieldMetadata[] meta = new FieldMetadata[0];
            Result rs = builder.fromRow(meta, new Vector<Object>()).getResultSet();
            QueryOptions options = new QueryOptions(connection, null, new FieldMetadata[0]);
            options.set(ConnectionProperty.SourceResolvesFunctions, "Disable");
            BaseQueryRecord record = new BaseQueryRecord(connection, holder.getSource(), rs);
            record.add(new RecordCursor(rs.getNextLocator()));
            record.addOptions(options);
            record.setLocked(false);
            record.build();
            return record;
		}
	}

}
