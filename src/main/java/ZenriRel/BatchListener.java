package ZenriRel;

import java.util.ArrayList;

/**
 * A listener for the requests and result batches of an operation.
 */
public interface BatchListener {
	/**
	 * A hook for a request.
	 * 
	 * @param request
	 *            The request
	 */
	public void onRequest(ApiRequest request) throws ApiException3;

	/**
	 * A hook for a batch of results.
	 * 
	 * @param batch
	 *            The batch result
	 */
	public void onBatch(final ArrayList<ConfigMap> batch) throws ApiException3;
}
