package ZenriRel;

import java.util.Vector;

// Statement and result helpers of the OrderItems REST insert: parsing a generated INSERT, a column's value in it, and the result rows it leaves in LastResultInfo#TEMP.
public class SalesforceHelper {
	public static String getColumnValue(CloneableList<FieldExpression> fields, String name) {
		for (FieldExpression field : fields) {
			if (Strings.equalsIgnoreCase(field.getName(), name)) {
				Value value = field.getValue();
				return value == null ? null : value.getText();
			}
		}
		return null;
	}

	public static AbstractSourceObject parseStatement(String sql) throws ParseException {
		try {
			return SelectQuery.parse(sql).getStatement();
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory2.wrap(e);
		}
	}

	public static void writeResults(FieldMetadata[] columns, TempTable tables, Vector<PropertyMap> results) {
		for (PropertyMap result : results) {
			Vector<String> row = new Vector<String>();
			row.add(result.get("Success"));
			row.add(result.get("ErrorMessage"));
			row.add(result.get("ExecutionOrder"));
			row.add(result.get("Id"));
			for (FieldMetadata column : columns) {
				row.add(result.get(column.getTypeName()));
			}
			tables.writeRow(TempTable.ROW, row);
		}
	}
}
