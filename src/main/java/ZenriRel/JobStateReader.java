package ZenriRel;

// Keeps the id and the (lower-cased) state of the last Bulk API 2.0 job object a response carried.
public class JobStateReader implements ExecuteOptions {
	private String jobId;
	private String state;

	@Override
	public void process(ConfigMap job) {
		jobId = job.get("id");
		state = job.get("state") == null ? null : job.get("state").toLowerCase();
	}

	public String readJobId() throws ApiException3 {
		if (Strings.isNullOrEmpty(jobId)) {
			throw MessageCatalog2.dataSourceException("The bulk query job response carried no job id.");
		}
		return jobId;
	}

	public String readState() {
		return state;
	}
}
