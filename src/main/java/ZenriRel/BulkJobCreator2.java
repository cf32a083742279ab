/*
 * Creates a Bulk API job, or reuses a cached one, and emits its id. execute validates the
 * parameters and builds the jobInfo XML, then posts it to the async jobs URL. This object is also
 * the response handler: during parseResponse, processRequest stores the returned id in jobId.
 * execute then reads jobId to cache the new job. For non-query actions with ReuseJob set, a cached
 * job for the same inputs is emitted directly if it is recent enough.
 */
package ZenriRel;

/**
 * Salesforce Bulk API job creation action implementation.
 *
 */
public class BulkJobCreator2 extends SalesforceOperation implements ActionHandler, Listener {
  
  private String jobId;

  @Override
  public String getOperationName() {
    return null;
  }

  @Override
  public void execute(ApiRequest actionRequest) throws ApiException3 {

    // Store the request and read the input parameters
    this.request = actionRequest;
    
    final String objectName = this.request.getParameter("objectname");
    final String action = Strings.toLowerCase(this.request.getParameter("action"));
    String externalIdColumn = this.request.getParameter("externalidcolumn");
    String externalIdVal = "";

    if (Strings.isNullOrEmpty(objectName)) {
      throw MessageCatalog2.requiredAttributeError(actionRequest, "ObjectName");
    }
    if (Strings.isNullOrEmpty(action)) {
      throw MessageCatalog2.requiredAttributeError(actionRequest, "Action");
    }
    if (!(action.equals("insert")
        || action.equals("update")
        || action.equals("upsert")
        || action.equals("delete")
        || action.equals("query"))) {
      throw MessageCatalog2.queryError(
          actionRequest,
          "Invalid action. Action must be either query, insert, update, upsert, or delete.");
    }

    // Upsert without a column falls back to "id". Other actions get the element only when a column
    // is given, e.g. update with "Ext__c" adds <externalIdFieldName>Ext__c</externalIdFieldName>.
    if (action.equals("upsert") && Strings.isNullOrEmpty(externalIdColumn)) {
      externalIdColumn = "id";
    }

    if (!Strings.isNullOrEmpty(externalIdColumn)) {
      externalIdVal = "<externalIdFieldName>" + externalIdColumn + "</externalIdFieldName>";
    }

    final String chunkSize = this.request.getParameter("chunksize");

    final String concurrencyMode = Strings.defaultIfEmpty(this.request.getParameter("concurrencymode"), "Parallel");

    final String contentType = Strings.defaultIfEmpty(this.request.getParameter("contenttype"), "XML");
    
    final boolean reuseJob = Strings.toBoolean(this.request.getParameter("ReuseJob"), false);

    // The value must appear in the allowed list, or the request fails with a CreateJob attribute
    // error.
    if (Strings.indexOf(Strings.split("Parallel,Serial", true, ","), concurrencyMode) == -1) {
      throw MessageCatalog2.queryError(
          actionRequest,
          Strings.format(
              "The operation {0} expects one of the following as a value for the attribute '{1}'. The eligible values are: {2}.",
              new String[] {"CreateJob", "ConcurrencyMode", "Parallel,Serial"}));
    }

    if (Strings.indexOf(Strings.split("XML,CSV,ZIP_XML,ZIP_CSV", true, ","), contentType) == -1) {
      throw MessageCatalog2.queryError(
          actionRequest,
          Strings.format(
              "The operation {0} expects one of the following as a value for the attribute '{1}'. The eligible values are: {2}.",
              new String[] {"CreateJob", "ContentType", "XML,CSV,ZIP_XML,ZIP_CSV"}));
    }

    BindOptions bindOptions = (BindOptions) this.request.getObject("connection");
    
    JobCache jobCache = bindOptions.getJobCache();
    String jobCacheKey = BulkJob.cacheKey(this.request.getInputs());
    
    // Queries are never reused or cached. The cache key comes from the request inputs, so only
    // identical inputs share a job.
    if (!action.equals("query") && reuseJob) {
      BulkJob job = (BulkJob) jobCache.get(jobCacheKey);
      
      if (job != null) {
        // A recent job short-circuits the whole request: its id is emitted and no XML is sent.
        if (isJobReusable(job)) {
          this.request.setValue("id", job.id);
          this.request.emitRecord();
          return;
        }
        
        // The cached job is too old; close it
        try {
          job.close();
        } catch (Exception e) {
          // Ignore any error here 
          if (bindOptions.getLogger() != null) {
            bindOptions.getLogger().log(3,
                LogCategory.BULK_JOBS,
                e);
          }
        } finally {
          // The stale entry is dropped whether or not close succeeded, so a failing job is not
          // retried from the cache.
          jobCache.remove(jobCacheKey);
        }
      }
    }
    
    // build job XML string
    String jobRequestParam =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><operation>"
            + action
            + "</operation><object>"
            + objectName
            + "</object>"
            + externalIdVal
            + "<concurrencyMode>"
            + concurrencyMode
            + "</concurrencyMode><contentType>"
            + contentType
            + "</contentType></jobInfo>";

    // Kept so the cached BulkJob can be rebuilt against the same instance.
    final String rootUrl = SalesforceSessionLogin.getInstanceUrl(actionRequest).getInstanceUrlBuilder().build(false);
    
    // Prepare web request
    RequestInfo result =
        SoapRequestFactory.newPkChunkedRequest(
            actionRequest,
            SalesforceSessionLogin.getInstanceUrl(actionRequest).getAsyncJobsUrl().build(false),
            (action.equals("query") && Strings.toInt(chunkSize, 0) > 0) ? chunkSize : null);
    
    // The chunk size above is passed only for a query with a positive value, so "0" or a blank
    // value sends none.
    result.setLogger((Logger) actionRequest.getObject("logger"));
    
    Listener listener = this;
    DeployRequest outstream = new DeployRequest(actionRequest);
    outstream.setRecordPath("/jobInfo");
    outstream.setHandler(this);

    // The writer is closed in finally, even when send throws.
    final BaseEdiHandler writer = RequestRunner.prepare(result, outstream);
    try {
      writer.setRequestBody(jobRequestParam);
      writer.send();
    } finally {
      writer.close();
    }

    // Parsing calls processRequest for the /jobInfo record, which sets jobId before the caching
    // step below reads it.
    outstream.parseResponse();
    
    if (!action.equals("query") && reuseJob) {
      // The creation time stored here is what isJobReusable compares against the current time.
      jobCache.put(jobCacheKey, new BulkJob(this.request, rootUrl, jobId, DateUtil.now().getTime()));
    }
  }
  
  @Override
  public void processRequest(ApiRequest actionRequest) throws ApiException3 {
    // parse the response
    jobId = actionRequest.getRecord().get("id");
    actionRequest.setValue("ObjectName", actionRequest.getRecord().get("object"));
    actionRequest.emitRecord();
  }
  
  /**
   * For example, a job created 22 hours ago (79200 s) exceeds 77760 s and is not reused.
   */
  private boolean isJobReusable(BulkJob job) {
    // 77760 is 90% of 86400
    return DateUtil.now().getTime() - job.createdTime <= 77760L * 1000L;
  }
}
