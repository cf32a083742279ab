/*
 * Resolves a column expression to a ColumnDef from describe results keyed by lowercase table name.
 * It uses the expression's own table when it has one and the lookup's table otherwise, and returns
 * null when the table or column is not found.
 */
package ZenriRel;

import java.util.Hashtable;

/**
 * A column lookup that resolves columns from per-table describe results.
 */
class TableMappingLookup extends BaseColumnLookup {

	private Hashtable<String, DescribeResult> mappers;
	private String lowerName;

	public TableMappingLookup(final ConnectionSettings conn, Statement2 aTable, ExpressionBuilder logicalTableName, Hashtable<String, DescribeResult> mappers) {
		super(conn, aTable, null);
		this.lowerName = logicalTableName != null ? logicalTableName.getName().toLowerCase() : null;
		this.mappers = mappers;
	}

	@Override
	public ColumnDef resolveColumn(Expression2 col) throws Exception {
		String workingLowerName = lowerName;
		ExpressionBuilder logicalTableName = col.getTable();
		boolean isNamed = (logicalTableName != null);
		if (isNamed) {
			workingLowerName = logicalTableName.getName().toLowerCase();
		}

		if (!StringUtils.isNullOrEmpty(workingLowerName)) {
			if (mappers.containsKey(workingLowerName)) {
				DescribeResult mapper = mappers.get(workingLowerName);
				int index = -1;
				// An aliased column is looked up by its alias alone, otherwise by its column name
				// alone.
				if (col.hasAlias()) {
					index = mapper.indexOf(null, col.getAlias());
				} else {
					index = mapper.indexOf(col.getColumnName(), null);
				}
				if (index > -1) {
					return (ColumnDef)mapper.getItem(index);
				}
			}
		}
		return null;
	}
}
