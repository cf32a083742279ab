package ZenriRel;

// Decides whether a query that Salesforce refused can be run again with its aggregation done by the driver.
public class QueryConverter {
	public boolean canRetry(AbstractSourceObject statement) {
		if (!(statement instanceof SelectStatement))
			return false;
		SelectStatement select = (SelectStatement) statement;
		if (select.getGroupBy() != null && select.getGroupBy().size() > 0)
			return true;
		if (select.getColumns() != null) {
			for (FieldExpression column : select.getColumns()) {
				if (column instanceof AggregateExpression)
					return true;
			}
		}
		return false;
	}
}
