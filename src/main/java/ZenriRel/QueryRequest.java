package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// A preview query of the data model panel: the SQL and row limit in, the columns and rows (or an error) out.
public class QueryRequest {
	private final String query;
	private final int maxRows;
	private List columns = new ArrayList();
	private List rows = new ArrayList();
	private String error;

	public QueryRequest(String query, int maxRows) {
		this.query = query;
		this.maxRows = maxRows;
	}

	public String getQuery() {
		return query;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setColumns(List columns) {
		this.columns = columns;
	}

	public List getColumns() {
		return columns;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public List getRows() {
		return rows;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
