package ZenriRel;

import java.util.ArrayList;
import java.util.List;

public class ExcludedColumnFilter implements Visitor2 {

	private String[] prefixes = null;

	/**
	 * Sets the prefixes of the column types to exclude.
	 * 
	 * @param prefixes
	 *            array of string prefixes
	 */
	public void setPrefixes(String[] prefixes) {
		this.prefixes = prefixes;
	}

	// Removes columns with type starting with a prefix from the column list
	@Override
	public void visit(ColumnList cl) throws Exception {

		// With no prefixes set, the column list is left untouched.
		if (prefixes == null)
			return;

		List<ColumnDef> columns = new ArrayList<ColumnDef>();
		nextColumn: for (ColumnDef tc : cl.allColumns) {
			for (String prefix : prefixes)
				if (tc.getTypeName().startsWith(prefix))
					continue nextColumn;
			columns.add(tc);
		}
		// This is always rebuilt from allColumns, so repeated visits do not compound. A column is
		// dropped on the first prefix its type name starts with.
		cl.columns = columns.toArray(new ColumnDef[0]);
	}
}
