package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Receives the tables or schemas listed for the data model panel, or the error that stopped the listing.
public class CatalogCallback {
	private List result = new ArrayList();
	private String error;

	public void setResult(List result) {
		this.result = result;
	}

	public List getResult() {
		return result;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
