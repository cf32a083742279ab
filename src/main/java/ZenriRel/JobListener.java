package ZenriRel;

// Receives each job record a Bulk API response carries, filled into the request's current row.
public interface JobListener {
	void processRequest(ApiRequest request) throws ApiException3;
}
