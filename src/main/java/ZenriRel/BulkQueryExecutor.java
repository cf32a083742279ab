/*
 * Runs a bulk query as an asynchronous job and turns its CSV result files into rows. execute reads
 * settings, creates the job and its batch, and starts download workers that are fed
 * "batch|result|url" strings through a ResultBuffer. processBatches then takes one downloaded file
 * at a time, round-robin across the workers, and decodes its bytes into write. write passes the
 * characters to a CsvParser, which calls either BatchRecordSink (direct mode) or this class's own
 * onColumnValue/onRowEnd (result-store mode). The first row of each file is treated as its header:
 * processingFile is set before each file and cleared at that row's end. Batch polling runs between
 * files and on full pages, and the job is always closed at the end.
 */
package ZenriRel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class BulkQueryExecutor implements RowSink, Callback, CharSink
{

	private String instanceUrl;
	private Logger logger;
	private BatchStatusTracker batchTracker; 
	private final boolean includeJobIds;
	private final boolean useDirectWriter;

	private String jobId;
	private int pageSize;
	private Exception error; 
	private final BulkJobConfig config;
	/**
	 * When true, result references are held in pendingResults until enough batches have reported,
	 * instead of going straight to resultSink.
	 */
	private boolean deferResults = false; 
	private int pollInterval;

	/**
	 * Batches whose file said "Records not found for this query"; they are emitted as id-only rows
	 * only if no file produced data.
	 */
	private ArrayList<QueryBatchRef> emptyBatches = new ArrayList<QueryBatchRef>();
	private boolean hasResults = false;
	private final LinkedList<String> pendingResults = new LinkedList<String>();
	private int pendingCount = 0;
	private String pkChunkSize;
	/**
	 * Used only as the monitor for timed waits between polls.
	 */
	private final Object lock = new Object();

	private CsvParser csvWriter;
	private ResultBuffer resultSink;

	/**
	 * True while the next CSV row is a file header rather than data.
	 */
	private boolean processingFile;
	private ResultPageQueue resultStore;
	private String batchId;
	private BatchIterator[] workers;
	private String currentBatchId;
	private PooledRecord currentResult;
	private ColumnMapping fieldMapping;
	private ApiRequest context;
	private FileTracker resultDownloader;
	private int columnIndex; 
	/**
	 * Maps each CSV column position to a slot in currentResult, or -1 to drop the column.
	 */
	private int[] columnMapping;
	private boolean preserveTypes;
	private boolean trimText;
	private boolean unescapeText;

  
	/**
	 * Pairs the job id and batch id of an empty batch so they can be emitted later by
	 * queueQueryBatch.
	 */
	class QueryBatchRef
	{
		public final String jobId;
		public final String batchId;

		public QueryBatchRef(String qid, String bid)
		{
			jobId = qid;
			batchId = bid;
		}

		public String getJobId()
		{
			return jobId;
		}

		public String getBatchId()
		{
			return batchId;
		}
	}

	@Override
	public String getOperationName()
	{
	  return null;
	}



	/**
	 * Direct mode sends each row as context properties; otherwise rows are packed into records
	 * borrowed from the config's result store.
	 */
	public BulkQueryExecutor(BulkJobConfig config)
	{
		this.config = config;
		useDirectWriter = !config.usesResultStore();
		if (!useDirectWriter)
		resultStore = config.getResultStore();
		
		includeJobIds = config.isIncludeJobIds(); 
	}

  
	/**
	 * Header names of the first file, in CSV column order; in store mode they are set to null once
	 * columnMapping is built.
	 */
	private ArrayList<String> headerValues = new ArrayList<String>();
	
	private void log(String txt)
	{
		if (logger != null)
			logger.log(2, LogCategory.BULK, "[Salesforce|Batch] " + txt);
	}

	
	/**
	 * Creates the job and then one batch that carries the query text, storing jobId and batchId;
	 * context, instanceUrl and pkChunkSize must already be set by execute.
	 */
	private void createJob(boolean parallel) throws ApiException3
	{
		String obj = Strings.normalize(config.getObjectName());
		RequestInfo rq;
		ResponseFields fields;
		BaseEdiHandler rex;

		rq = SoapRequestFactory.newXmlRequest(context, instanceUrl, "application/xml; charset=UTF-8", context.getConfig(), pkChunkSize);
		fields = new ResponseFields(new String[]{"id", "exceptionMessage"});
		String verb;
		
		try
		{
		  verb = config.isQueryAll() ? "queryAll" : "query";
      rex = RequestRunner.prepare(rq, fields);
      // The job body sets operation queryAll or query, the normalized object name, Parallel or
      // Serial concurrency, and CSV content.
      rex.setRequestBody(Strings.format("<jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">\r\n  <operation>{0}</operation>\r\n  <object>{1}</object>\r\n  <concurrencyMode>{2}</concurrencyMode>\r\n  <contentType>CSV</contentType>\r\n</jobInfo>", new String[] {verb, obj, parallel ? "Parallel" : "Serial" }));
	    rex.send();    
	    jobId = fields.getValue("id");
		} catch (Exception e)
		{
		  // The error text prefers the server's exceptionMessage field and falls back to
		  // describing the caught exception.
		  String msg = Strings.defaultIfEmpty(fields.getValue("exceptionMessage"), Strings.describe(e));
      throw RteExceptions.wrapWithMessage(e, "Failed to create job: " + msg);
		}

		// Create batch
		String u = new UrlBuilder(instanceUrl).addPathSegments(new String[] {jobId, "batch"}).build(false);
		rq = SoapRequestFactory.newXmlRequest(context, u, "text/csv; charset=UTF-8", context.getConfig(), pkChunkSize);
		try
		{
			fields = new ResponseFields(new String[]{"id"});
			rex = RequestRunner.prepare(rq, fields);
			rex.setRequestBody(config.getQuery());
	    rex.send();
			batchId = fields.getValue("id");
		} catch (Exception e)
		{
		  throw RteExceptions.wrapWithMessage(e, "Failed to create batch:");
		}
	}

	/**
	 * Lists the result ids of one finished batch and queues one reference per result, returning
	 * how many there were so the tracker can count them down.
	 */
	private int fetchBatchResults(String batchId) throws ApiException3
	{
		String u = new UrlBuilder(instanceUrl).addPathSegments(new String[] {jobId, "batch", batchId, "result"}).build(false);
		log("Fetching results of batch " + batchId);
	  ResponseFields fields;
	  BaseEdiHandler rex;
    
		RequestInfo rq = SoapRequestFactory.newXmlRequest(context,u, null, context.getConfig(), pkChunkSize);
		fields = new ResponseFields(new String[]{"result"});
		rex = RequestRunner.prepare(rq, fields);
    rex.send();
		String v;
		int counter = 0;
		for (String s : fields.getValues("result"))
		{
			log("Enqueuing result " + s + " for batch " + batchId);
			// The reference format is batchId|resultId|resultUrl, e.g. batch B with result R gives
			// "B|R|<batch result url>/R".
			v = batchId + "|" + s + "|" + new UrlBuilder(u).addPathSegments(new String[]{ s }).build(false);
			if (deferResults)
			{
			  pendingResults.add(v);
			} else
			{
			  resultSink.append(v);
			}
			counter++;
			if (deferResults)
			  pendingCount++;
		}
		log("Batch " + batchId +  " had " + counter + " results");
		return counter;
	}

	/**
	 * Loops until the tracker reports pending batches, either releasing deferred results or
	 * polling, and sleeps pollInterval ms between rounds.
	 */
	private void waitForBatches() throws ApiException3
	{
		while (!batchTracker.hasPendingBatches())
		{
			if (!flushPendingResults())
			  pollBatches();
			if (!batchTracker.hasPendingBatches())
			  Strings.waitQuietly(lock, pollInterval);
		}
	}

	private long lastPollTime;
	
	/**
	 * Throttled: with pollInterval 500 and a last poll at t=1000, a call at t=1300 returns at
	 * once, while one at t=1500 polls.
	 */
	private void pollBatches() throws ApiException3
	{
	  long now = System.currentTimeMillis();
	  if (now - lastPollTime < pollInterval)
	    return;
	  lastPollTime = now; 

		batchTracker.loadBatchInfo(logger);

		String s;
		int count;
		// Each ready batch has its results fetched, and its remaining count is set to the number
		// of files still to be read.
		while ((s = batchTracker.findReadyBatchId()) != null)
		{
			count = fetchBatchResults(s);
			batchTracker.setRemaining(s, count);
		}
	}
	


	/**
	 * Releases all deferred result references once pendingCount reaches batchCount-1 or only one
	 * batch exists. With 4 batches, 3 pending results trigger the flush. It returns true only when
	 * a flush happened.
	 */
	private boolean flushPendingResults()
	{
		if (!deferResults)
		  return false;
		if (pendingCount > 0 && (pendingCount >= batchTracker.batchCount() - 1 || batchTracker.batchCount() == 1))
		{
			while (pendingResults.size() > 0)
			{
				resultSink.append(pendingResults.pop());
			}
			return true;
		} 
		return false;
	}

	/**
	 * Called between files and pages, so polling only happens while the tracker still reports
	 * processing and no deferred flush took the turn.
	 */
	private void pollIfReady() throws ApiException3
	{
		if (flushPendingResults())
		  return;
		if (!batchTracker.isStillProcessing()) 
		  return;
		pollBatches();
	}

  private static ResultIterator unwrapWriter(BatchIterator worker)
  {
    if (worker instanceof ResultCursor)
      return ((ResultCursor)worker).getDelegate();
    return null;
  }

	/**
	 * Touches the result iterator behind each ResultCursor worker; workers of other types are
	 * skipped.
	 */
	private void finishWorkers()
	{
		if (workers == null)
		  return;
	  ResultIterator iterate;
		for (BatchIterator wrk : workers)
		{
		  iterate = unwrapWriter(wrk);
		  if (iterate != null)
		    iterate.touch();
		}
	}

	/**
	 * Marks the job Closed by posting a state update to the job URL.
	 */
	public void closeJob() throws ApiException3
	{
	  RequestInfo rq;
	  BaseEdiHandler rex;
	  
		rq = SoapRequestFactory.newXmlRequest(context, new UrlBuilder(instanceUrl).addPathSegments(new String[] { jobId }).build(false), "application/xml; charset=UTF-8", context.getConfig(), pkChunkSize);
	  rex = RequestRunner.prepare(rq, null);
	  rex.setRequestBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\"><state>Closed</state></jobInfo>");
    rex.send();  	   
	}


	/**
	 * Main loop: until all batches are complete, picks the next worker holding a file, streams
	 * that file through the CSV parser, then releases the file and counts it against its batch.
	 */
	private void processBatches(BatchIterator[] workers) throws ApiException3
	{
	   ConfigMap file;
     BatchIterator worker;
	   int idx = 0;
	   // Resetting the poll time makes the first pollBatches call run without waiting.
	   lastPollTime = 0L; 
     boolean finished;
     InputStream in = null;
     byte[] b = new byte[8192];
     int u;

     csvWriter = new CsvParser(selectRowSink()); 

     Utf8Writer bytesWriter = null; 
     
     try
     {
       // Requires the tracker to report pending batches before any file is read.
       waitForBatches();
       while(!batchTracker.allBatchesCompleted())
       {
       	pollIfReady();
         worker = null; file = null;
         finished = false;
       	  
         for (int i = 0; i < workers.length; i++)
         {
         	// Round-robin starting after the last worker used; with 3 workers and idx 0, the order
         	// checked is 1, 2, 0.
         	idx = (idx + 1) % workers.length;
           worker = workers[idx];
           if (!worker.hasRowsFrom(0)) 
             continue;
           file = worker.getConfig();
           context.getState().setEnabled(true);
           context.setProperty("_refreshTimeOutIterator", "true");
           context.flush();  
           if (includeJobIds)
            context.getState().getProperties().remove("_refreshtimeoutiterator");
           break;
         }

         // A null file means no worker had data this round, so the loop waits pollInterval ms
         // before checking again.
         if (file != null)
          {
          	String fname = file.getValue("filename");
            try
            {
            	in = resultDownloader.openInput(context, fname);
              if (in == null)             
                break;
              // The next parsed row is this file's header.
              processingFile = true;
              currentBatchId = file.getValue("batchid");
              bytesWriter = SalesforceOperation.createUtf8Writer(this, context);
              error = null;
            	log("Got next file from download worker, reading file "  + fname);
              while (!finished)
              {
                try
                {
                   // Reads stops once a sink callback has set error; only the first error is kept.
                   // The outer loop runs a single pass.
                   while (error == null && (u = in.read(b)) > 0)
                  {
                    bytesWriter.write(b, 0, u);
                  }
                   
                } catch (Exception e)
                {
                  if (error == null) error = e;
                }
                finished = true;
              }
              // The check reads only the last chunk held in b. When job ids are included, a "no
              // records" file marks the batch as empty; any other file sets hasResults.
              if (Strings.contains(Strings.bytesToString(b), "Records not found for this query", true) && includeJobIds)
              {
                emptyBatches.add(new QueryBatchRef(jobId, currentBatchId));
              } else
              {
                hasResults = true; 
              }
              
              // A partly filled record is released so this file's last rows are not carried into
              // the next file.
              if (currentResult != null && currentResult.size() > 0)
              {
                resultStore.release(currentResult);
                context.flush();
                currentResult = null;
              }
              try
              {
                // The writer is closed without the true flag used on the failure path.
                bytesWriter.close(false);
              } catch (Exception ignore)
              {
              } finally
              {
                bytesWriter = null;
              }
              
              csvWriter.flushRow();
              log("Current file completed, deleting " + fname);
              // Parse errors from the callbacks are raised only after the file is flushed.
              if (error != null)
                throw RteExceptions.wrapWithMessage(error, "Could not process data in batch file (" + fname + "): " + Strings.describe(error));              
            } finally
            {
              if (in != null)
              {
                try
                {
                  in.close(); 
                } catch (Exception e)
                {
                }
                in = null;
              }
              // Runs even on failure, so the temp file is always deleted and the batch's remaining
              // count always goes down, which lets allBatchesCompleted finish.
              resultDownloader.deleteTempFile(fname);
              try
              {
              	batchTracker.decrementRemaining(file.getValue("batchid"));
              } catch (ApiException3 ex)
              {            
              } 
              finishWorkers();
            }
          } else
          {
            Strings.waitQuietly(lock, pollInterval);
          }
       }
       // If every file was empty, one id-only row per empty batch is emitted so the batches still
       // appear in the output.
       if (!hasResults)
       {
         for (QueryBatchRef s : emptyBatches)
         {
           queueQueryBatch(s);
         }
       } 
     } finally
     {
      try
       {
         csvWriter.close();
       } catch (Exception ex)
       {       
       }
      try
      {
      	if (bytesWriter != null)
      	  bytesWriter.close(true);
      } catch (Exception ignore)
      {      
      } 
      try
      {
        if (in != null) in.close();
      } catch (Exception ex)
      {       
      }
      	  
      // The job is closed on every exit path.
      closeJob();
     }
	}

	
	/**
	 * Emits a row holding only the job and batch ids, either as context properties or as a record
	 * filled in the result store.
	 */
	private void queueQueryBatch(QueryBatchRef ref) throws ApiException3
	{
	  if (useDirectWriter)
	  {
	    context.setProperty("QueryJobId", ref.getJobId());
	    context.setProperty("QueryBatchId", ref.getBatchId());
      context.flush();
	  } else
	  {
	  	
  	  if (currentResult == null)
  	  {
  	    // Initializes the store from fieldMapping first if no pages exist yet.
  	    flushResults();
        currentResult = resultStore.borrow();
  	  }
      currentResult.reset();
      currentResult.setAt(fieldMapping.indexOf("QueryJobId"), ref.getJobId());
      currentResult.setAt(fieldMapping.indexOf("QueryBatchId"), ref.getBatchId());
      resultStore.release(currentResult);
      context.flush();
      currentResult = null;
	  }
	  
	}


  /**
   * Row sink for direct mode: each CSV value becomes a context property named by the matching
   * header column, and each row end flushes the context.
   */
  class BatchRecordSink implements RowSink
   {
   	private final ApiRequest context;
   	private final BulkQueryExecutor owner;
    private int rowIndex = 0;
    private boolean collectingHeader = true;
    private int batchRowCount = 0;

    public BatchRecordSink(BulkQueryExecutor exe, ApiRequest context)
    {
      this.context = context;
      owner = exe;
      this.context.getState().setEnabled(true); 
    }

    @Override
    public void onColumnValue(String value)
    {
      if (owner.error != null) return;
      if (owner.processingFile)
      {
        // Only the first file's header is collected; collectingHeader stays false for later files.
        if (collectingHeader) owner.headerValues.add(value);
        try
        {
          context.getState().setFilter("*");
        } catch (ApiException3 ex)
        {
          
        }
      } else
      {
        try
        {
          // rowIndex picks the header name for this value, so a row with more values than there
          // are header names would run past headerValues.
          context.setProperty(owner.headerValues.get(rowIndex), value);
        } catch (ApiException3 ex)
        {
          owner.error = ex;
        }
        rowIndex++;
      }
    }

    @Override
    public void onRowEnd()
    {
      if (owner.error != null) return;
      if (owner.processingFile)
      {
        owner.processingFile = false;
        // Header row finished; the rows that follow in this file are data.
        collectingHeader = false;
        batchRowCount = 0;
        try
        {
        	owner.pollIfReady();
        } catch (ApiException3 x)
        {
          owner.error = x;
        }
        owner.finishWorkers();
      } else
      {
        rowIndex = 0;
        try
        {
          if (owner.includeJobIds)
          {
            context.setProperty("QueryJobId", owner.jobId);
            context.setProperty("QueryBatchId", owner.currentBatchId);
          }
          context.flush();
        } catch (ApiException3 ex)
        {
          owner.error = ex;
        }
        batchRowCount++;
        // With pageSize 2000, workers are touched after every 2000th row of the file.
        if (batchRowCount >= owner.pageSize)
        {
        	batchRowCount = 0;
          owner.finishWorkers();
        }
      }
    }
   };

   
  /**
   * Direct mode uses a BatchRecordSink; store mode uses this executor's own RowSink methods.
   */
  private RowSink selectRowSink()
  {
    if (useDirectWriter)
      return new BatchRecordSink(this, context);
    else
      return this;
  }

	/**
	 * Reads connection settings, builds the job, creates the download workers and the batch
	 * tracker, then runs processBatches. The cleanup after processBatches always runs.
	 */
	@Override
	public void execute(ApiRequest handler) throws ApiException3
	{
	  BindOptions props = (BindOptions)handler.getAttribute("connection");
	  Statement2 stmt = (Statement2)handler.getAttribute("statement");
    context = handler;  
    resultDownloader = FileTracker.getInstance(props, stmt);
		String obj = Strings.normalize(config.getObjectName());
		boolean conc = config.isParallel();
		boolean chunked = config.isPkChunking();
		StateStore state = (StateStore)handler.getAttribute("statestore");
		StatusReporter reports = props.getStatusReporter();
	  pageSize = Strings.parseIntOrDefault(props.getProperty("BulkPageSize"),  2000);
		// The timeout is set in minutes and converted to ms: the default 20 gives 1,200,000 ms,
		// which is passed to workers as 1200 seconds.
		int batchTimeout = Strings.parseIntOrDefault(props.getProperty("BulkQueryTimeout"), 20) * 60000;
		int workerCount = Strings.parseIntOrDefault(props.getProperty("MaxThreads"), 5);
		// Serial jobs use a single download worker.
		if (!conc)
		  workerCount = 1;
	  pollInterval = Strings.parseIntOrDefault(props.getProperty("BulkPollingInterval"),  500);
	  
		workers = new BatchIterator[workerCount];
		
		resultStore = config.getResultStore();
  
		instanceUrl = SalesforceSessionLogin.getInstanceUrl(context).getAsyncJobsUrl().build(false);
		// With PK chunking the size defaults to "100000" when blank; without chunking it is null.
		pkChunkSize = chunked ? Strings.defaultIfEmpty(Strings.trim(config.getPkChunkSize()), "100000") : null;
		BatchIterator worker; 
        
		logger = props.getLogger();
		
		deferResults = PkChunkingSupport.isChunkingAvailable(context);
	  trimText = SalesforceOperation.shouldRemoveBom(context);
	  unescapeText = SalesforceOperation.shouldRemovePrivateChars(context);
	  
	  preserveTypes = SalesforceQueryBase.isStripNamesEnabled((ConnectionContext)props);
	  
	  fieldMapping = buildFieldMapping(props, (SelectQuery)handler.getAttribute("query"));
	  
		createJob(conc);

	  try
	  {
	    resultSink = new ResultBuffer(); 
	    for (int i = 0; i < workers.length; i++)
	    {
        worker = handler.createBatchIterator(new BatchWorker(i, resultSink, pkChunkSize, resultDownloader), handler.getConfig());
        // Each worker holds one queued item at a time and is registered in the state store under
        // jobId-worker-i.
        worker.setQueueSize(1);
        worker.setTimeoutSeconds(batchTimeout / 1000);
        worker.setOverflowPolicy(1);
        state.put(jobId + "-worker-" + i, new WorkerHandle(worker));
        workers[i] = worker;
	    }	  
	  
	    UrlBuilder u = new UrlBuilder(instanceUrl).addPathSegments(new String[] {jobId, "batch"});
	
	    // Without chunking the tracker polls the single batch's URL; with chunking it polls the
	    // job's batch list.
	    if (!chunked)
	    {
	      u.addPathSegments(new String[] {batchId});
	    }
	    batchTracker = new BatchStatusTracker(context, pkChunkSize, u.build(false), !config.isLenient());
	
	    // A parallel chunked job first waits for its initial batch to finish splitting into
	    // chunks.
	    if (conc && chunked)
	    {
	      log("Waiting for dummy batch " + batchId + " to initialize");
	    	batchTracker.waitForChunkingInit(batchId, batchTimeout, pollInterval, logger);
	    }
	    processBatches(workers);
	  } finally
	  {
      try 
	    {
        if (resultSink != null) resultSink.close();
        for (BatchIterator wrk : workers)
        {
          if (wrk != null)
          try 
          {
            wrk.close();
          } catch (Exception ex)
          {}
        }	    
	      if (batchTracker != null)
	        batchTracker.reportBatchStatus(reports, obj, jobId);
	    } finally
	    {
	      try
	      {
	        resultDownloader.close();
	      } catch (Exception ex)
	      {
	      }
	    
	    }  
	  }  
	}

  /**
   * Maps each selected field to the column name used in the result. Plain fields resolve through
   * the object description. When job ids are included, aggregate calls use their alias. A query
   * that is not a SelectStatement yields an empty mapping.
   */
  private ColumnMapping buildFieldMapping(BindOptions props, SelectQuery query) throws ApiException3
  {
  	ColumnMapping mapping = new ColumnMapping();

	  DescribeResult desc;
	  
	  if (query != null && query.getStatement() instanceof SelectStatement)
	  {
	  	SelectStatement stmt = (SelectStatement)query.getStatement();
	    desc = ConfigParser.describeObject(props, stmt.getFromName());
	    for(FieldExpression expr : stmt.getSelectFields())
	    {
	      if (!includeJobIds || !(expr instanceof AggregateExpression) || !AggregateExpression.isAggregateFunction(expr.getName()))
	      {
	        String alt = SalesforceQueryBase.resolveInternalName(preserveTypes, desc, expr.getName());
	        mapping.addColumn(expr.getName(), alt);
	      } else
	      {
	        mapping.addColumn(expr.getName(), expr.getAlias());
	      }
	      
	    }
	  }
	  return mapping; 
  }
 
	/**
	 * Receives characters decoded from file bytes and passes them to the CSV parser, and does
	 * nothing before processBatches creates the parser.
	 */
	@Override
	public void write(char[] buffer, int offset, int length) throws Exception
	{
    if (csvWriter != null)
    { 
      char[] trimmed;
      if (trimText)
      {
        trimmed = SalesforceOperation.removeBomChars(buffer, offset, length);
        // BOM removal may return a new array, so offset and length are reset to cover all of it.
        if (trimmed != buffer)
        {
          buffer = trimmed;
          length = buffer.length;
          offset = 0; 
        }
      }
      if (unescapeText)
        SalesforceOperation.replacePrivateChars(buffer, offset, length);
      csvWriter.write(buffer, offset, length);
    }
	}


	@Override
	public void onColumnValue(String value)
	{
	  if (error != null) return;
	  if (processingFile)
	  {
	    // Header values are collected only while the store has no pending pages.
	    if (!resultStore.hasPendingItems())
	    {
	      headerValues.add(value);      
	    } 
	  } else
	  {
	    
	    try
	    {
	      // The first column of a row resets the record and, when ids are included, stamps the job
	      // and current batch ids.
	      if (columnIndex == 0)
	      {      
	        currentResult.reset();
	        if (includeJobIds)
	        {
	            currentResult.setAt(fieldMapping.indexOf("QueryJobId"), jobId);
	            currentResult.setAt(fieldMapping.indexOf("QueryBatchId"), currentBatchId);
	        }   
	      }   
	      int idx = columnMapping[columnIndex];
	      if (idx > -1)
	        currentResult.setAt(idx, Strings.isBlank(value) ? null : value);  
	      columnIndex++;
	    } catch (ApiException3 ex)
	    {
	      error = ex;
	    }
	  }
	}



	@Override
	public void onRowEnd()
	{
	  if (error != null) return;
	  if (processingFile)
	  {
	    if (!resultStore.hasPendingItems())
	    {
	      // With an empty mapping, columns come from the header names, and the two id columns are
	      // added after them.
	      if (includeJobIds && fieldMapping.isEmpty()) 
	      {
	        for (String s : headerValues)
	        {
	          fieldMapping.addColumn(Strings.normalize(s), s);
	        }
	        fieldMapping.addColumn("QueryJobId", "QueryJobId");
	        fieldMapping.addColumn("QueryBatchId", "QueryBatchId");
	      }
	      // resolve column index
	      int size = headerValues.size();
	      columnMapping = new int[size];
	      for (int i = 0; i < size; i++)
	      {
	        String s = headerValues.get(i);
	        int idx = fieldMapping.indexOf(s);
	        columnMapping[i] = idx;
	      }
	      
	      ArrayList<String> columns = fieldMapping.getColumnNames();
	      String[] columnNames = columns.toArray(new String[0]);
        
	      try
	      {
	        // Store capacity is pageSize rows of all mapped columns, e.g. 2000 rows by 10 columns
	        // gives 20000.
	        resultStore.initialize(pageSize * columns.size(), columnNames);
	      } catch (Exception ex)
	      {
	        error = ex;
	        return;
	      }
	      headerValues = null;
	    }
	    processingFile = false;
	  }
	  columnIndex = 0;
	  // A new record is borrowed before the first data row and whenever the current one is full; a
	  // full record is released and flushed first.
	  if (currentResult == null || currentResult.isFull())
	  { 
	    try
	    {
	      pollIfReady();
	      finishWorkers();
	      if (currentResult != null)
	      {
	        resultStore.release(currentResult);
	        context.flush();
	      }
	      currentResult = resultStore.borrow();
	    } catch (ApiException3 ex)
	    {
	      error = ex;
	    }
	  } 
	}

   /**
    * Sets up the result store with fieldMapping's columns when it has no pending pages; errors go
    * to error rather than being thrown.
    */
   public void flushResults()
   {
     if (!resultStore.hasPendingItems())
     {
       ArrayList<String> columns = fieldMapping.getColumnNames();
       String[] columnNames = columns.toArray(new String[0]);
       try
       {
         resultStore.initialize(pageSize * columns.size(), columnNames);
       } catch (Exception ex)
       {
         error = ex;
       }
     }
   }


}
