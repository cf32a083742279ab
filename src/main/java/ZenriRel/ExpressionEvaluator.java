package ZenriRel;

// Evaluates expressions over the current row of a result, finding columns among the result's columns by name or label; builds the select source over described fields.
public class ExpressionEvaluator extends Evaluator {
	private final FieldMetadata[] columns;

	public ExpressionEvaluator(FieldMetadata[] columns) {
		this.columns = columns == null ? new FieldMetadata[0] : columns;
	}

	@Override
	public FieldMetadata findField(FieldExpression column) {
		int index = indexOf(column.getName());
		return index < 0 ? null : columns[index];
	}

	@Override
	protected Value readColumn(FieldExpression column, Object row) throws Exception {
		int index = indexOf(column.getName());
		return index < 0 ? null : toValue(((Result) row).getValue(index), columns[index].getLength());
	}

	private int indexOf(String name) {
		for (int i = 0; i < columns.length; i++) {
			if (name != null && name.equalsIgnoreCase(columns[i].getTypeName())) {
				return i;
			}
		}
		for (int i = 0; i < columns.length; i++) {
			if (name != null && name.equalsIgnoreCase(columns[i].getLabel())) {
				return i;
			}
		}
		return -1;
	}

	public static AbstractSourceObject buildSource(FieldMetadata[] fields, SqlIdentifier alias, boolean qualified, AbstractSourceObject from) {
		SqlIdentifier table = alias != null ? alias : from == null ? null : from.getTable();
		CloneableList<FieldExpression> selected = from == null ? new CloneableList<FieldExpression>() : from.newColumnList();
		CloneableList<FieldExpression> columns = new CloneableList<FieldExpression>();
		for (FieldExpression column : selected) {
			if (column.isWildcard()) {
				addFields(columns, fields, qualified ? table : null);
			} else {
				columns.add(column);
			}
		}
		if (selected.isEmpty()) {
			addFields(columns, fields, qualified ? table : null);
		}
		SelectStatement source = new SelectStatement(from == null ? null : from.getConnection());
		source.setColumns(columns);
		ExpressionList<SqlIdentifier> tables = new ExpressionList<SqlIdentifier>();
		if (table != null) {
			tables.add(table);
		}
		source.setFromList(tables);
		return source;
	}

	private static void addFields(CloneableList<FieldExpression> columns, FieldMetadata[] fields, SqlIdentifier table) {
		for (FieldMetadata field : fields == null ? new FieldMetadata[0] : fields) {
			columns.add(new FieldExpression2(table, field.getTypeName()));
		}
	}

	public static SelectQuery resolveSource(DescribeResult describeResult, String alias, boolean qualified) {
		SqlIdentifier table = alias == null ? null : new SqlIdentifier.IdentifierBuilder(alias).build();
		return new SelectQuery(buildSource(describeResult.getFields(), table, qualified, null));
	}
}
