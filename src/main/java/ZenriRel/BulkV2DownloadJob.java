/*
 * Downloads the results of a bulk v2 query into a uniquely named temporary CSV file. execute
 * streams the results through the shared ResultSink into that file and records the file path and
 * the result locator. finish then polls the job through a JobPoller and hands the caller's holder
 * a BulkV2DownloadResult that carries the file path. resultFile stays null until execute succeeds.
 */
package ZenriRel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class BulkV2DownloadJob implements BackgroundJob, DownloadJob
{
    private final int jobId;
    private final ApiRequest queryContext;
    private final ConnectionContext connection;
    private final FileTracker fileTracker;
    private final ResultSink resultSink;

    /**
     * Set only by execute; both remain null until a download completes without an exception.
     */
    private String resultFile;
    private String resultLocator;

    /**
     * Creates a result download job for a bulk v2 query.
     */
    public BulkV2DownloadJob(int jobId, ApiRequest queryContext, ConnectionContext connection,
            FileTracker fileTracker, ResultSink resultSink)
    {
        this.jobId = jobId;
        this.queryContext = queryContext;
        this.connection = connection;
        this.fileTracker = fileTracker;
        this.resultSink = resultSink;
    }

    public int getJobId()
    {
        return jobId;
    }

    public String getResultFile()
    {
        return resultFile;
    }

    public String getResultLocator()
    {
        return resultLocator;
    }

	@Override
	public String getName() {
		return "QueryBulkV2DownloadJob-" + this.jobId;
	}

	@Override
	public void finish(ValueHolder holder) throws Exception
	{
 	    JobPoller waitJob = new JobPoller(connection, this);
		// Polling happens before any result is built; with a null holder the poll still runs but
		// nothing is published.
		waitJob.poll(true);

		if ( holder != null) {
			BulkV2DownloadResult result = new BulkV2DownloadResult(this.jobId);
			result.setResultFile(this.resultFile);
			holder.set(result);
		}
	}

	@Override
	public void execute() throws Exception
	{
		String fname = Strings.joinPath(this.fileTracker.getTempDirectory(), "cdata-sfv2-" + Strings.uniqueId() + ".csv");
		OutputStream os = this.fileTracker.openOutput(this.queryContext, fname);
		// A null stream means the tracker no longer hands out files, so the job fails before
		// touching the sink.
		if ( os == null)
			throw MessageCatalog2.error("Cannot start bulk v2 result download: file tracker is closed.");

		boolean success = false;
		JobResultQuery resultQuery = null;
		try {
			// The sink must point at the temp file before the query runs, so that the rows it
			// writes land there.
			resultSink.setOutputStream(os);
			resultQuery = new JobResultQuery( resultSink);

		    resultQuery.execute( );
		    resultLocator = resultQuery.getLocator();

			success = true;
		}
		finally
		{
			// The stream and the query are each closed with their own swallowed exception, so a
			// failing close never skips later cleanup; the partial file is deleted only when the
			// download failed.
			try {
				os.flush();
				os.close();
			}catch(Exception ex) {}

			if ( resultQuery != null)
			{
				try {
					resultQuery.close();
				}catch(Exception ex) {}
			}

			if ( success == false)
			{
				fileTracker.deleteTempFile( fname ) ;
			}
		}

		// This line is reached only when no exception escaped, so resultFile never names a deleted
		// file.
		resultFile=fname;
	}

	@Override
	public List<ConfigMap> getResults() throws Exception
	{
		// Nothing is held in memory; the data lives in the file named by getResultFile.
		return new ArrayList<ConfigMap>();
	}

}
