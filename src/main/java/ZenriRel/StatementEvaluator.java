package ZenriRel;

import java.util.Hashtable;

// Evaluates expressions over one Salesforce record for a statement, taking each column's field from the describe result of its table: the column's qualifier, or else the statement's table.
public class StatementEvaluator extends Evaluator {
	private final AbstractLoadStatement statement;
	private final Hashtable describeResults;

	public StatementEvaluator(ConnectionContext connection, AbstractLoadStatement statement, Hashtable describeResults, boolean hasDmlStatementContext) {
		this.statement = statement;
		this.describeResults = describeResults == null ? new Hashtable() : describeResults;
		setHasDmlStatementContext(hasDmlStatementContext);
	}

	@Override
	public FieldMetadata findField(FieldExpression column) {
		DescribeResult describeResult = describeOf(column.getTable() != null ? column.getTable() : statement == null ? null : statement.getTable());
		return describeResult == null ? null : describeResult.getColumn(column.getName());
	}

	@Override
	protected Value readColumn(FieldExpression column, Object row) throws Exception {
		FieldMetadata field = findField(column);
		return field == null ? null : toValue(((ConfigMap) row).get(field.getTypeName()), field.getLength());
	}

	private DescribeResult describeOf(SqlIdentifier table) {
		if (table == null) {
			return null;
		}
		for (String name : new String[] { table.getValue(), table.getSchema() }) {
			if (name != null && describeResults.get(name.toLowerCase()) instanceof DescribeResult) {
				return (DescribeResult) describeResults.get(name.toLowerCase());
			}
		}
		return null;
	}
}
