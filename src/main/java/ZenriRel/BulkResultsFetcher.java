package ZenriRel;

import java.util.Vector;

/**
 * The download results of a Salesforce bulk job.
 */
class BulkResultsFetcher extends SalesforceQueryBase implements Callback, ExecuteOptions {
	private final String jobId;
	private final String batchId;
	private final boolean failFast;
	private ApiRequest request;
	private ConfigMap params;

	BulkResultsFetcher(String jobId, String batchId, boolean failFast) {
		this.jobId = jobId;
		this.batchId = batchId;
		this.failFast = failFast;
	}

	@Override
	public void execute(ApiRequest apiRequest) throws ApiException3 {
		initialize(apiRequest);
		request = context;
		params = settings;
		// check if we have received a resultid
		String resultId = params.getValue("resultid");
		// retrieve the next values for this query
		String nextPageCursor = params.getValue("rows@next");
		// initialize the return value
		String cursorId;

		// A next-page cursor means the batch already completed on an earlier call, so job checks
		// and polling are skipped.
		if (!Strings.isNullOrEmpty(nextPageCursor)) {
			// retrieve the resultid from the cursor
			cursorId = extractResultId(resultId, nextPageCursor);
		} else {
			// verify that the state of the job is as expected
			verifyJob(jobId);
			// get the state of the batch
			String state = getBatchState(jobId, batchId);
			// wait for batch completion and assign the cursor hint
			cursorId = pollBatchResults(resultId, state, batchId, jobId);
		}
		// params must already hold resultid, jobid and batchid here, since the download job reads
		// them; the steps above overwrite those keys.
		request.send(new BatchResultDownloadJob(), params, this);
		// check if the cursor hint is set
		if (Strings.isNullOrEmpty(cursorId) == false) {
			PageProvider job = (PageProvider) request.getAttribute("pageprovider");
			job.fetchPage(cursorId);
		}
	}

	/**
	 * Verify that the job is successful
	 */
	private void verifyJob(String jobId) throws ApiException3 {
		params.setValue("id", jobId);
		PropertyMap[] rs = request.execute(new JobInfoQuery(), params);
		// No job row counts as a failure; unparsable counts read as 0.
		if (rs != null && rs.length > 0) {
			int numbatchesfailed = Strings.toInt(rs[0].getValue("numberbatchesfailed"), 0);
			int numrecsfailed = Strings.toInt(rs[0].getValue("numberrecordsfailed"), 0);
			if (numbatchesfailed > 0 || numrecsfailed > 0) {
				reportFailure("Specified job failed. Number of batches failed:" + numbatchesfailed
				    + ". Number of records failed:" + numrecsfailed);
			}
		} else {
			reportFailure("Failed to get specified job");
		}
	}

	/**
	 * Retrieve the state of the batch
	 */
	private String getBatchState(String jobId, String batchId) throws ApiException3 {
		params.setValue("jobid", jobId);
		params.setValue("batchid", batchId);
		PropertyMap[] rs = request.execute(new BatchInfoQuery(), params);
		// Exactly one row is required; otherwise this throws whatever failFast is, with a
		// different message when batchId is empty.
		if (rs != null && rs.length == 1) {
			String state = rs[0].getValue("state");
			if (((Strings.equal(rs[0].getValue("id"), batchId) == false) && Strings.equal(state, "FAILED"))
			    || Strings.equal(state, "NOTPROCESSED")
			    || Strings.toInt(rs[0].getValue("numberrecordsfailed"), 0) > 0) {
				reportFailure("Batch failed with state: " + state + ". State message:"
				    + rs[0].getValue("StateMessage"));
			}
			// reportFailure may return without throwing, so the state is still returned.
			return state;
		} else {
			throw ApiException2.create(Strings.isNullOrEmpty(batchId) ? "Failed to create batch."
			    : Strings.format("Failed to get specified batch {0}.", batchId));
		}
	}

	/**
	 * Retrieve and return all the batch results ids available.
	 */
	private Vector<String> getBatchResults(String jobId, String batchId, String resultId)
	    throws ApiException3 {
		Vector<String> result = new Vector<String>();
		if (Strings.isNullOrEmpty(resultId)) {
			// get result ids
			params.setValue("jobid", jobId);
			params.setValue("batchid", batchId);
			PropertyMap[] rs = request.execute(new BatchResultsQuery(), params);
			if (rs != null && rs.length > 0) {
				for (PropertyMap data : rs) {
					// Falls back to the result field when id is empty; an empty id is still added
					// to the list.
					String id = (Strings.isNullOrEmpty(data.getValue("id")) == false) ? data.getValue("id") : data
					    .getValue("result");
					result.add(id);
					if (Strings.isNullOrEmpty(id)) {
						reportFailure("Batch result failed. Error:" + data.getValue("Errors_Message"));
					}
				}
			} else {
				reportFailure("Failed to get results for batch:" + batchId);
			}
		} else {
			result.add(resultId);
		}
		return result;
	}

	/**
	 * Extract the resultid as well as set the query properties from the cursor
	 */
	private String extractResultId(String resultId, String nextPageCursor) throws ApiException3 {
		// store any leftover results to remember for next execution
		StringBuilder leftOverResults = new StringBuilder();
		String newNextPageCursor = null;
		String[] cursorSections = Strings.split(nextPageCursor, "|");
		// Without Results in the cursor, null is returned and execute requests no next page.
		if (nextPageCursor.contains("Results")) {
			String[] resultIdSections = Strings.split((cursorSections.length == 3) ? cursorSections[2]
			    : cursorSections[1], ";");
			String resId = resultIdSections[0];
			String[] resultIds = Strings.split(resultIdSections[1], ",");
			for (int j = 0; j < resultIds.length; j++) {
				if (j == 0) {
					resultId = resultIds[0];
					params.setValue("resultid", resultId);
					params.setValue("jobid", cursorSections[0]);
					params.setValue("batchid", Strings.replace(resId, "Results", ""));
				} else {
					leftOverResults.append((leftOverResults.length() == 0) ? "Results" + resId
					    + "|" + resultIds[j] : "," + resultIds[j]);
				}
			}
			// update the cursor
			newNextPageCursor = Strings.replace(nextPageCursor,
			    (leftOverResults.length() > 0) ? resultId + "," : "Results" + resId + "|"
			        + resultId, "");
		}
		return newNextPageCursor;
	}

	/**
	 * Return the cursor hint based on the state of a batch
	 */
	private String pollBatchResults(String resultId, String state, String batchId, String jobId)
	    throws ApiException3 {
		StringBuilder results = new StringBuilder();

		// Re-queries until COMPLETED, FAILED or NOTPROCESSED; only COMPLETED collects result ids.
		while (Strings.equal(state, "COMPLETED") == false && Strings.equal(state, "FAILED") == false
		    && Strings.equal(state, "NOTPROCESSED") == false) {
			state = getBatchState(jobId, batchId);
		}

		if (Strings.equal(state, "COMPLETED")) {
			Vector<String> bresults = getBatchResults(jobId, batchId, resultId);
			for (int i = 0; i < bresults.size(); i++) {
				// The first result id is downloaded now; the others go into the cursor.
				if (i == 0) {
					params.setValue("resultid", bresults.get(0));
					params.setValue("batchid", batchId);
					params.setValue("jobid", jobId);
				} else {
					results.append((results.length() == 0) ? "Results" + batchId + ";"
					    + bresults.get(i) : "," + bresults.get(i));
				}
			}
		}

		// no further results left, so no cursor hint is returned
		if (results.length() == 0) {
			return null;
		}

		// With result ids r1, r2, r3 for job J and batch B, r1 goes into params and this returns
		// "J|BatchesB;COMPLETEDResultsB;r2,r3".
		StringBuilder cursor = new StringBuilder();
		String p = (batchId + ";" + state);
		cursor.append((cursor.length() == 0) ? (jobId + "|Batches" + p) : ("," + p));
		cursor.append(results);
		return cursor.toString();
	}

	/**
	 * Throws an exception if fail fast is set to false.
	 */
	private void reportFailure(String message) throws ApiException3 {
		if (failFast == false)
			throw ApiException2.create(message);
	}

	/**
	 * Returns <code>null</code>.
	 */
	@Override
	public String getOperationName() {
		return null;
	}

	@Override
	public void process(ConfigMap row) throws ApiException3 {
		// Each row is stamped with the job and batch ids, then flushed on its own.
		row.setValue("QueryJobId", jobId);
		row.setValue("QueryBatchId", batchId);
		request.getCurrentRow().reset(row);
		request.flush();
	}
}
