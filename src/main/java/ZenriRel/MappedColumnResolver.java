package ZenriRel;

import java.sql.Types;
import java.util.Hashtable;

// Resolves the columns of a statement from per-table describe results; with a flexible schema a column not described is read as text.
class MappedColumnResolver extends TableMappingLookup {
	private final boolean flexibleSchema;

	public MappedColumnResolver(ConnectionSettings conn, Statement2 aTable, Hashtable<String, DescribeResult> mappers, boolean flexibleSchema) {
		super(conn, aTable, aTable == null ? null : aTable.getTable(), mappers);
		this.flexibleSchema = flexibleSchema;
	}

	@Override
	public ColumnDef resolveColumn(Expression2 col) throws Exception {
		ColumnDef column = super.resolveColumn(col);
		if (column == null && flexibleSchema && !StringUtils.isNullOrEmpty(col.getColumnName())) {
			column = new ColumnDef(col.getColumnName(), Types.VARCHAR, 2000);
		}
		return column;
	}
}
