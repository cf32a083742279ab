package ZenriRel;

// Evaluates expressions over one Salesforce record, reading fields by name with their types from the described fields; a select-list alias stands for its column.
public class RecordEvaluator extends Evaluator {
	private final CloneableList<FieldExpression> columns;
	private final DescribeResult fields;

	public RecordEvaluator(CloneableList<FieldExpression> columns, ColumnDef[] fields) {
		this.columns = columns == null ? new CloneableList<FieldExpression>() : columns;
		this.fields = new DescribeResult(fields);
	}

	@Override
	public FieldMetadata findField(FieldExpression column) {
		return fields.getColumn(fieldName(column));
	}

	@Override
	protected Value readColumn(FieldExpression column, Object row) throws Exception {
		ColumnDef field = fields.getColumn(fieldName(column));
		return field == null ? null : toValue(((ConfigMap) row).get(field.getTypeName()), field.getLength());
	}

	private String fieldName(FieldExpression column) {
		if (!fields.hasColumn(column.getName())) {
			for (FieldExpression selected : columns) {
				if (selected != column && selected.getElement() == null && selected.hasAlias() && selected.getAlias().equalsIgnoreCase(column.getName())) {
					return selected.getName();
				}
			}
		}
		return column.getName();
	}
}
