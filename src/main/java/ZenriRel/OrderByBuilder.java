/*
 * Builds the ORDER BY item list from the sort items of the context's row set. Items are joined
 * with commas, each followed by ASC or DESC and any NULLS FIRST/LAST. Aggregate items go through
 * the function translator. Plain fields are first validated against column metadata; unsortable
 * ones are recorded as partial through the context options and left out instead of failing the
 * build. When an offset is set, field names come from the projection builder's related-column
 * form.
 */
package ZenriRel;

/**
 * OrderBy clause construction and validation
 */
public class OrderByBuilder {

	private final QueryContext context;

	private final FunctionSqlBuilder expressionTranslator;
	
	private final ProjectionBuilder2 childTranslator;

	public OrderByBuilder(QueryContext context, ProjectionBuilder2 childTranslator, FunctionSqlBuilder expressionTranslator) {
		this.context = context;
		this.expressionTranslator = expressionTranslator;
		this.childTranslator = childTranslator;
	}

	/**
	 * Returns an empty string when the row set or its items are null, or when every item is
	 * skipped.
	 */
	public String buildOrderByClause() throws ApiException3 {
		StringBuilder result = new StringBuilder();
		AbstractLoadStatement statement = context.getRowSet();
		if ((statement != null) && (statement.getItems() != null)) {
			for (Junction order : statement.getItems()) {
				appendOrderItem(order, result);
			}
		}
		return result.toString();
	}

	public void appendOrderItem(Junction order, StringBuilder result) throws ApiException3 {
		// Every sort item must hold a FieldExpression for this cast to succeed.
		FieldExpression expression = (FieldExpression) order.getNode();
		String item = null;
		if (expression instanceof AggregateExpression) {
			item = translateOrderExpression((AggregateExpression) expression);
		} else {
			item = buildFieldOrder(expression, order);
		}
		// A skipped item adds nothing, not even a separator, so the comma logic below stays
		// correct.
		if (StringUtils.isEmpty(item)) {
			return;
		}
		if (result.length() > 0) {
			result.append(", ");
		}
		result.append(item);
		appendDirection(order, result);
	}

	private String translateOrderExpression(AggregateExpression expression) throws ApiException3 {
		return this.expressionTranslator.toSoql(expression, ClauseType.OrderBy);
	}

	private String buildFieldOrder(FieldExpression expression, Junction order) throws ApiException3 {
		String name = expression.getName();
		String entityName = SoqlUtils.resolveQualifier(expression, context.getRowSet().getTables()).getValue();
		// A column unknown to the table metadata resolves to null and is reported as not
		// orderable.
		String error = validateSortable(FieldLabelResolver.getTable(context.getContext(), entityName).resolve(name), name);
		if (error != null) {
			// The reason is stored with the item, and the clause is built without it.
			context.getOptions().recordPartial(order, ClauseType.OrderBy, error);
			return null;
		}
		if (context.hasOffsetSet()) {
			// An empty related-column result means the field cannot be ordered here, so it is
			// recorded and skipped.
			name = childTranslator.buildRelatedColumn(expression, ClauseType.OrderBy).getSql();
			if (StringUtils.isEmpty(name)) {
				context.getOptions().recordPartial(order, ClauseType.OrderBy, "OrderBy child field in parent-to-child relationship is not supported.");
				return null;
			}
		}
		return SalesforceQueryBase.resolveFieldName(context.isAllowMultiple(), context.getContext(), entityName, name);
	}

	private String validateSortable(ColumnDef column, String name) throws ApiException3 {
		// true is passed to isTrue as the fallback for the sortable attribute; a missing column is
		// always rejected.
		if ((column == null) || !StringUtils.isTrue(column.getAttribute("sortable"), true)) {
			return StringUtils.format("Field '{0}' can not be ordered in a query call.", name);
		}
		if (SoqlUtils.isCaseSensitive(column)) {
			return StringUtils.format("Field '{0}' is case-sensitive and can not be ordered server-side.", name);
		}
		// Compound address fields can not be ordered when compound fields are aggregated.
		if (StringUtils.isTrue(context.getContext().getAttribute("AggregateCompoundFields"),false)) {
			String compoundType = SalesforceQueryBase.getCompoundFieldType(column);
			if ("address".equals(compoundType)) {
				return StringUtils.format("Field '{0}' can not be ordered in a query call.", name);
			}
		}
		return null;
	}

	private static void appendDirection(Junction order, StringBuilder result) {
		// Any direction other than Desc writes ASC. NULLS is written only when the item specifies
		// it, e.g. name DESC NULLS LAST.
		result.append(order.getDirection() == SortOrder.Desc ? " DESC" : " ASC");
		if (order.isNullsSpecified()) {
			result.append(" NULLS ").append(order.isNullsFirst() ? "FIRST" : "LAST");
		}
	}
}
