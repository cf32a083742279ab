package ZenriRel;

import java.util.Vector;

// The one-row result of SELECT SCOPE_IDENTITY(): the Id of the last row the connection inserted.
public class ScopeIdentityQuery {
	static final String SCOPE_IDENTITY = "ScopeIdentity";
	private ConnectionContext connection;
	private SelectQuery holder;
	private int sqlType = java.sql.Types.VARCHAR;
	private Vector<Object> row;

	public static boolean isScopeIdentity(SelectQuery query) throws Exception {
		CloneableList<FieldExpression> columns = query.getType() == QueryType.SELECT && query.getTableName() == null ? query.getColumns() : null;
		return columns != null && columns.size() == 1 && columns.get(0) instanceof AggregateExpression
				&& "SCOPE_IDENTITY".equalsIgnoreCase(((AggregateExpression) columns.get(0)).getName());
	}

	public void setConnection(ConnectionContext connection) {
		this.connection = connection;
	}

	public void setHolder(SelectQuery holder) {
		this.holder = holder;
	}

	public void setMode(int sqlType) {
		this.sqlType = sqlType;
	}

	public void finish() {
		row = new Vector<Object>();
		row.add(connection.getObject(SCOPE_IDENTITY));
	}

	public Result build() throws Exception {
		FieldExpression column = holder.getColumns().get(0);
		String name = column.getAlias() != null ? column.getAlias() : "SCOPE_IDENTITY";
		FieldMetadata[] meta = { new ColumnDef(name, sqlType, 18) };
		return new ResultSetBuilder(connection, null).fromRow(meta, row).getResultSet();
	}
}
