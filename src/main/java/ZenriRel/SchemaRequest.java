package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A schema of the data model tree (a catalog and schema, and a table when one is named); receives the columns listed under it.
public class SchemaRequest {
	private final String catalog;
	private final String schema;
	private final String table;
	private List columns = new ArrayList();
	private String error;

	public SchemaRequest(String catalog, String schema, String table) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public void setResult(List columns) {
		this.columns = columns;
	}

	public List getResult() {
		return columns;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return Strings.isNullOrEmpty(catalog) ? schema : catalog + "." + schema;
	}
}
