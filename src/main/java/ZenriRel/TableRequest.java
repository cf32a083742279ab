package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A table of the data model tree; receives its columns when it is expanded.
public class TableRequest {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String type;
	private final String description;
	private List columns = new ArrayList();
	private String error;

	public TableRequest(String catalog, String schema, String table, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.type = type;
		this.description = description;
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

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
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
		return table;
	}
}
