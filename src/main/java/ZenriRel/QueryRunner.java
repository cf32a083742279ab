package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Runs a SQL query through the connection's own metadata connection and returns its rows by column name.
public class QueryRunner {

	public static ConfigMap[] run(String sql, BindOptions connection) throws ApiException3 {
		Result result = null;
		try {
			result = new ResultFactory((ConnectionContext) connection).create(sql, null);
			FieldMetadata[] columns = result.getColumns();
			List<ConfigMap> rows = new ArrayList<ConfigMap>();
			while (result.next()) {
				ConfigMap row = new ConfigMap();
				for (int i = 0; i < columns.length; i++) {
					Object value = result.getValue(i);
					row.put(columns[i].getTypeName(), value == null ? null : value.toString());
				}
				rows.add(row);
			}
			return rows.toArray(new ConfigMap[0]);
		} catch (ApiException3 e) {
			throw e;
		} catch (Exception e) {
			throw RteExceptions.dataSourceException(e);
		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
