package ZenriRel;

import java.util.List;

// Runs the statement checks and rewrites (the QueryNodeHandler steps) over a statement and the statements nested in its FROM clause, collecting their errors; sys_ tables are the driver's own and are not looked up in Salesforce.
public class NormalizationVisitor {
	private final NormalizationContext context;
	private final List<Exception> errors;

	public NormalizationVisitor(SqlStatement root, ConnectionHolder connection, NormalizationContext context, List errors) {
		this.context = context;
		this.errors = errors;
	}

	public NormalizationVisitor(SqlStatement root, List<Exception> errors) {
		this(root, null, null, errors);
	}

	public void visit(AbstractSourceObject statement) {
		if (statement == null)
			return;
		SalesforceMetadataProvider metadata = null;
		try {
			if (context != null && context.hasMetadata() && !isDriverTable(statement.getTable()))
				metadata = context;
		} catch (Exception e) {
			errors.add(e);
		}
		run(statement, metadata);
		if (statement instanceof SelectStatement)
			resolveGroupBy((SelectStatement) statement);
	}

	public void visit(AbstractLoadStatement statement, SalesforceMetadataProvider metadata, NodeExpression node) {
		if (!(statement instanceof SelectStatement))
			return;
		for (SqlIdentifier table : ((SelectStatement) statement).getFromTables()) {
			if (table != null && table.hasNested())
				run(table.getNestedQuery(), metadata);
		}
	}

	private static boolean isDriverTable(SqlIdentifier table) {
		return table != null && table.getValue() != null && table.getValue().toLowerCase().startsWith("sys_");
	}

	private void run(AbstractSourceObject statement, SalesforceMetadataProvider metadata) {
		QueryNodeHandler[] handlers = new QueryNodeHandler[] { new ResolveNamesHandler(metadata, errors), new ResolveTableAliasStep(metadata, errors),
				new NestedJoinNode(metadata, errors), new StrExprOrderByHandler(metadata, errors), new ComparisonQuantifierHandler(metadata, errors),
				new TableCollector(metadata, errors) };
		for (QueryNodeHandler handler : handlers)
			handler.visit(statement);
	}

	private void resolveGroupBy(SelectStatement select) {
		CloneableList<AbstractElement> groupBy = select.getGroupBy();
		if (groupBy == null || select.getColumns() == null)
			return;
		try {
			for (int i = 0; i < groupBy.size(); i++) {
				if (groupBy.get(i) instanceof FieldExpression)
					groupBy.set(i, QueryNormalizer.rewriteNode((FieldExpression) groupBy.get(i), select.getColumns()));
			}
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
