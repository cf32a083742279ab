package ZenriRel;

import java.util.Vector;

// Statement and result helpers of the Salesforce operations: parsing generated SQL, a column's value in an INSERT, and the OrderItems results left in LastResultInfo#TEMP.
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

	public static SelectQuery parseQuery(String sql) throws ParseException {
		try {
			return SelectQuery.parse(sql);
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
