package ZenriRel;

// One Bulk API 2.0 ingest job of a bulk statement: the job id and content URL its creation returned and the records it took.
class BatchResult {
	private final String jobId;
	private final String contentUrl;
	private int recordCount;

	public BatchResult(PropertyMap job) {
		this.jobId = job.get("id");
		this.contentUrl = job.get("contentUrl");
	}

	public String getJobId() {
		return jobId;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}
}
