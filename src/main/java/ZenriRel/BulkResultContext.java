package ZenriRel;

// Which result set of which bulk v2 ingest job to download, and where its rows go.
public class BulkResultContext {

    private final ResultSource output;
    private final ApiRequest request;
    private final String jobId;
    private final String columnDelimiter;
    private final BulkResultType resultType;

    private BulkResultContext(Builder builder) {
        this.output = builder.output;
        this.request = builder.request;
        this.jobId = builder.jobId;
        this.columnDelimiter = builder.columnDelimiter;
        this.resultType = builder.resultType;
    }

    public ResultSource getOutput() {
        return output;
    }

    public ApiRequest getRequest() {
        return request;
    }

    public String getJobId() {
        return jobId;
    }

    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    public BulkResultType getResultType() {
        return resultType;
    }

    public static class Builder {
        private ResultSource output;
        private ApiRequest request;
        private String jobId;
        private String columnDelimiter;
        private BulkResultType resultType = BulkResultType.SUCCESSFUL;

        public Builder withSource(ResultSource output) {
            this.output = output;
            return this;
        }

        public Builder withContext(ApiRequest request) {
            this.request = request;
            return this;
        }

        public Builder withJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public Builder withDelimiter(String columnDelimiter) {
            this.columnDelimiter = columnDelimiter;
            return this;
        }

        public Builder withResult(BulkResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        public BulkResultContext build() {
            if (request == null || Strings.isNullOrEmpty(jobId)) {
                throw new IllegalStateException("A bulk result download needs a request and a job id.");
            }
            return new BulkResultContext(this);
        }
    }
}
