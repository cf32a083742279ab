package ZenriRel;

// The result of a bulk v2 download job: the file its rows were written to.
public class BulkV2DownloadResult extends RequestResult {

    public BulkV2DownloadResult(int jobId) {
        super(jobId);
    }

    public void setResultFile(String resultFile) {
        setResult(resultFile);
    }
}
