/*
 * Runs an insert, update, upsert or delete as bulk ingest jobs over rows staged in a temp table.
 * execute sets the shared fields (object name, bulk key, temp table, describe result) and then
 * calls runBulkUpload. runBulkUpload reads the external id column and the columns used for
 * matching. It then walks the staged rows in partitions: each partition gets a new job, its
 * content is uploaded, the job is marked UploadComplete and, if WaitForBulkResults is on, polled
 * until it finishes. Job results are then forwarded or summarized as rows, each job is recorded in
 * Info#TEMP, and @affectedrows is set.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BulkDmlStatement
extends
	BulkDmlCommand
implements
	ActionHandler
{
	

	private TempTable infoTable;
	private ArrayList<ColumnDef> columns;
	private String objectName;

	private AbstractLoadStatement bulkKey;
	/**
	 * Stays "id" unless the staged rows name an external id column; any other value makes
	 * createIngestJob send an upsert.
	 */
	private String idColumn = "id";
	private DescribeResult resolver;
	
	@Override
	public String getOperationName()
	{
		return "";
	}

	

	@Override
	public void execute(ApiRequest context)
		throws ApiException3
	{
		initialize(context);

		objectName = query.getSource().getDisplayName();

		bulkKey = FieldLabelResolver.toLoadStatement(query.getSource());

		infoTable = ((BindOptions) connection).getTempTable();

		resolver = FieldLabelResolver.describeObject(this.context, objectName);

		runBulkUpload(context);

	}


	private void runBulkUpload(ApiRequest context)
		throws ApiException3
	{
		
		// Off by default; jobs are then not polled, and counts come from the reader instead of the
		// server.
		boolean waitForResultString = Strings.toBoolean(connection.getProperty("WaitForBulkResults"), false); 

		boolean lastResultInfoExists;

		try
		{
			lastResultInfoExists = infoTable.tableExists("LastResultInfo");
		}
		catch (Exception x)
		{
			throw RteExceptions.wrapWithMessage(x, "Table for bulk data couldn't be found.");
		}

		// Info#TEMP is prepared before any job exists, because reportResults inserts one row per
		// job into it.
		createInfoTemp();

		// A strict lookup turns a cursor with no rows into null, so an empty staging table reports
		// zero affected rows and creates no job.
		RowCursor bulkInfo = findBulkInfo(infoTable, bulkKey, true);

		if(bulkInfo == null)
		{
			this.context.setColumn("@affectedrows", Strings.valueOf(0));
			this.context.flush();
			
			return;
		}

		TableInfo obj = FieldLabelResolver.findTable(connection, query.getSource().getDisplayName(), false);

		String internalObjectName = obj.getProperty("internal");

		// The returned name is left out of the matching columns in loadColumns.
		String tempFile = getIdFieldName(stripNames, connection, objectName);
	
		// column used to match the records on the server, defaults to id
		loadExternalIdColumn();
		
		// returns only those that are upsertable using external id, or unique columns
		columns = loadColumns(tempFile);

		clearTempData(obj.getName(), lastResultInfoExists, waitForResultString);

		int affectedRows = 0;
		
		// Limit handed to LimitedByteInputStream for each partition, default 100; each partition
		// becomes its own job.
		int partitionSize = Strings.toInt(connection.getProperty("BulkUploadLimit"), 100);
		
		BulkQueryReader reader = new BulkQueryReader(this.context, bulkKey, resolver, infoTable, bulkInfo);
		
		LimitedByteInputStream inputStream = new LimitedByteInputStream(reader, partitionSize);
		
		ArrayList<BatchResult> results = new ArrayList<BatchResult>();

		while (reader.hasNext())
		{
			reader.resetBatch();

			PropertyMap props = null;
			
			BatchResult result = null;
			
			try
			{
				props = createIngestJob(context, internalObjectName);
				
				result = new BatchResult(props);
			
				results.add(result);
			}
			catch (Exception ex)
			{
				// Job creation failed, so results holds only the earlier jobs.
				reportResults(results, internalObjectName, lastResultInfoExists, waitForResultString); 
				
				throw ex;
			}

			boolean succeeded = false;

			try
			{
				succeeded = uploadContent( context, result.getContentUrl(), inputStream, reader);
				
				if(!waitForResultString && succeeded)
				{
					// When not waiting, the record count comes from the reader's current batch.
					result.setRecordCount(reader.getBatchRowCount()); 
				}
				else if (!succeeded)
				{
					throw MessageCatalog2.dataSourceException("Upload failed");
				}
				
			
				// The stream is reset after each successful upload, before the next partition is
				// read.
				inputStream.reset();
			}
			catch (Exception ex)
			{
				// the job of the failed upload is not reported
				reportResults(results.subList(0, results.size()-1), internalObjectName, lastResultInfoExists, waitForResultString);

				throw ex;
			}

			try
			{
				isUploadComplete(context, result.getJobId());

				if (waitForResultString)
				{
					props = pollJobUntilDone(context, result.getJobId());
					if(props != null)
					{
						// Only in waiting mode does affectedRows add up the server's
						// NumberRecordsProcessed; a missing value counts as 0.
						int processed = Strings.toInt(props.get("NumberRecordsProcessed"), 0);
						
						result.setRecordCount(processed);
						
						affectedRows += processed;
					}
				}
			}
			catch (Exception ex)
			{
				reportResults(results, internalObjectName, lastResultInfoExists, waitForResultString);

				throw ex;
			}
		}
	
		// individual bulk upload results
		reportResults(results, internalObjectName, lastResultInfoExists, waitForResultString); 

		if (!waitForResultString)
			affectedRows = reader.getTotalRows();
		
		this.context.setColumn("@affectedrows", Strings.valueOf(affectedRows));
		this.context.flush();
	}
	
	private PropertyMap createIngestJob(ApiRequest context, String objectName)
		throws ApiException3
	{
		PropertyMap request = newJobRequest();
		
		QueryType action = query.getType();
		
		// A non-default external id column forces upsert whatever the query type; for example, a
		// staged UPDATE with externalidcolumn set sends Action upsert and that column as
		// externalIdColumn.
		if(!Strings.equals(idColumn, "id"))
		{
			action = StatementType.UPSERT;
		}
		
		request.put("ObjectName", objectName);	
		
		if (action == StatementType.INSERT)
		{
			request.put("Action", "insert");
		}
		else if (action == StatementType.UPDATE)
		{
			request.put("Action", "update");
		}
		else if (action == StatementType.UPSERT)
		{
			request.put("Action", "upsert");
			
			request.put("externalIdColumn", idColumn);
		}
		else if (action == StatementType.DELETE)
		{
			request.put("Action", "delete");
		}
			
		// Caret-delimited with CRLF lines; reportResults forwards results with the same CARET
		// delimiter. Statement types not listed above send no Action key.
		request.put("ColumnDelimiter", "CARET");
		request.put("LineEnding", "CRLF");
		
		PropertyMap ret = executeRequestWith(context, new BulkJobCreator(), request);
		
		if(ret == null)
			throw MessageCatalog2.dataSourceException("Job couldn't be created");
	
		return ret;

	}
	
	private boolean uploadContent(ApiRequest context, String contentUrl,  LimitedByteInputStream inputStream, BulkQueryReader reader)
		throws ApiException3
	{
		ConfigMap request = newJobRequest();
		
		request.put("ContentUrl", contentUrl);

		// The stream reaches the upload both as the stream:content attribute and as a direct
		// argument to verifyUpload.
		context.setAttribute("stream:content", inputStream);
		
		UploadPageReader uploader = new UploadPageReader((BindOptions) connection, context);
		
		return uploader.verifyUpload(request, reader, inputStream);
	}
	
	
	private boolean isUploadComplete(ApiRequest context, String jobId)
		throws ApiException3
	{
		PropertyMap request = newJobRequest();

		request.put("JobId", jobId);
		request.put("State", "UploadComplete");
		request.put("JobType", "Ingest");
		
		PropertyMap response = executeRequest(context, new JobStatusHandler(), request);
		
		// True only when a response came back and its Closed value reads as true; no response
		// gives false.
		return response != null && Strings.toBoolean(response.get("Closed") , false);
		
	}

	private PropertyMap getJobInfo(ApiRequest context, String jobId)
		throws ApiException3
	{
		PropertyMap request = newJobRequest();

		request.put("JobId", jobId);
		request.put("JobType", "Ingest");
		
		return executeRequest(context, new JobInfoHandler(), request);
	}


	private PropertyMap pollJobUntilDone(ApiRequest context, String jobId)
		throws ApiException3
	{
		// default poll interval of 500
		int pollInterval = Strings.toInt(connection.getProperty("BulkPollingInterval"), 500);

		PropertyMap ret = null;

		String[] terminationStates = { 
				"JobComplete",
				"Failed",
		};
		
		String state = "UNKNOWN";

		// Starting from UNKNOWN means the first job info is fetched only after one interval.
		// Polling stops on JobComplete, Failed or a null state; aborted throws at once, and Failed
		// throws after the loop, so only JobComplete or a null state returns ret.
		while (state != null && !Strings.containsIgnoreCase(terminationStates, state, true))
		{
			if (state.equalsIgnoreCase("aborted") ||
				state.equalsIgnoreCase("failed"))
			{
				throw MessageCatalog2.dataSourceException("Bulk statement failed with state: [{0}]", state);
			}

			waitMillis(pollInterval);

			ret = getJobInfo(context, jobId);
	
			state = ret.get("State");
		}

		if (state != null && state.equalsIgnoreCase("failed"))
		{
			throw MessageCatalog2.dataSourceException("Bulk statement failed with state: [{0}]", state);
		}

		return ret;
	}

	private void loadExternalIdColumn()
		throws ApiException3
	{
		try
		{
			RowCursor info = findBulkInfo(infoTable, bulkKey);	// not requiring the number of rows
			
			// Only the first staged row's externalidcolumn is read, and it is turned into an
			// internal field name through the describe result.
			if (info != null && info.next())
			{
				String externalIdColumnDef = info.getString(info.indexOf("externalidcolumn"));

				if (!Strings.isEmpty(externalIdColumnDef))
				{
					idColumn = SalesforceQueryBase.getInternalFieldName(resolver.getField(externalIdColumnDef));
				}
			}
		}
		catch (Exception x)
		{
			throw RteExceptions.wrapWithMessage(x, "Bulk data couldn't be retrieved.");
		}

	}


	private ArrayList<ColumnDef> loadColumns(String commaDelimitedFile)
		throws ApiException3
	{
		try
		{
			RowCursor info = findBulkInfo(infoTable, bulkKey);
					
			if(info == null || !info.next())
				return null;

			PolymorphicFieldMapper mapper = new PolymorphicFieldMapper(info, query, connection);

			String tableName = query.getSource().getDisplayName();

			QueryType action = query.getType();

			ArrayList<ColumnDef> ret = new ArrayList<ColumnDef>();

			// Each mapped name is either validated, rejected as read-only for this action, or
			// checked as a possible match column.
			for (int i = 0; i < mapper.names.length; ++ i)
			{
				ColumnDef column = mapper.columns[i];

				if (column == null && mapper.relationshipPaths[i] == null)
				{
					// neither a column nor a relationship
					validateColumn(tableName, resolver, mapper.names[i]);
				}
				else 
				{
					if (BulkDmlCommand.isReadOnlyColumn(column, action))
					{
						throw MessageCatalog2.sqlException("The column '{0}' is readonly or not createable.", column.getName());
					}
					// pseudo columns are not used for matching
					else if (column != null && !Strings.toBoolean(column.getAttribute("IsPseudoColumn"), false))
					{
						// Keeps unique or external-id columns; for example, a unique Email column
						// is kept, but the column named by commaDelimitedFile is left out.
						if (!Strings.equals(column.getName(), commaDelimitedFile) &&
								(Strings.toBoolean(column.getAttribute("isunique"), false) ||
								Strings.toBoolean(column.getAttribute("externalid"), false))
								)
							ret.add(column);
					}
				}
			}
			return ret;
		}
		catch (Exception x)
		{
			// The read-only error thrown above is also caught here and rethrown wrapped in this
			// message.
			throw RteExceptions.wrapWithMessage(x, "Bulk data couldn't be retrieved.");
		}

	}

	private void createInfoTemp()
		throws ApiException3
	{
	
		String name = "Info#TEMP";

		ColumnDef[] columns = new ColumnDef[]{
				new ColumnDef("JobId", 12, 30),
				new ColumnDef("TableName", 12, 255),
		};

		prepareTempTable(name, columns, infoTable);

	}
	
	private void clearTempData(String baseName, boolean lastResultExists, boolean retrieveAndVerifyResults)
		throws ApiException3
	{	
		// Runs only when results are waited for and a LastResultInfo table exists, the same
		// condition under which reportResults forwards results.
		if (lastResultExists && retrieveAndVerifyResults)
		{
			BulkFieldProvider.addFieldsV1((BindOptions) connection, baseName, columns.toArray(new ColumnDef[0]));
		}

	}
	
	private void reportResults(List<BatchResult> results, String inTableName, boolean lastResultExists, boolean retrieveAndVerifyResults)
		throws ApiException3
	{
		boolean someException= false;
		
		String tableName = inTableName;

		try
		{ 
			// forward the successful, failed and unprocessed results of each job
			if (lastResultExists && retrieveAndVerifyResults)
			{
				
				// One result source serves every job; each job's successful, failed and
				// unprocessed sets are forwarded in that order.
				ResultSource tempSource = new ResultSource(infoTable, tableName, stripNames, columns);
			
				for(BatchResult result : results)
				{
					String jobId = result.getJobId();
					
					BulkResultContext fwdRequest = new BulkResultContext.Builder()
					.withSource(tempSource )
					.withContext(context)
					.withJobId(jobId)
					.withDelimiter("CARET")
					.withResult(BulkResultType.SUCCESSFUL)
					.build();
					
					ForwardingHelper.forward(fwdRequest);
					
					fwdRequest = new BulkResultContext.Builder()
					.withSource(tempSource )
					.withContext(context)
					.withJobId(jobId)
					.withDelimiter("CARET")
					.withResult(BulkResultType.FAILED)
					.build();
					
					ForwardingHelper.forward(fwdRequest);
					
					// A failure forwarding unprocessed results is ignored; any other failure only
					// sets someException, so summary rows get written instead.
					try
					{
						fwdRequest = new BulkResultContext.Builder()
						.withSource(tempSource )
						.withContext(context)
						.withJobId(jobId)
						.withDelimiter("CARET")
						.withResult(BulkResultType.UNPROCESSED)
						.build();
						
						ForwardingHelper.forward(fwdRequest);
										
					}
					catch(Exception ex){}				
					
				
				}
			}
		}
		catch (Exception x)
		{
			someException = true;
		}
		
		try
		{
			

			for(BatchResult result : results)				
			{
				String jobId = result.getJobId();
				
				PropertyMap row = context.createMap();

				row.put("JobId", jobId);
				row.put("TableName", inTableName);

				// Every job is recorded in Info#TEMP, whether its results were forwarded or not.
				infoTable.insertRow("Info#TEMP", row);
				
				
				
				// rows are written here only if the results were not forwarded
				if(lastResultExists && retrieveAndVerifyResults && !someException)
				{
					continue;
				}
				
				// The summary row has eight values: "true", three nulls, the record count, the job
				// id, the table name and a null.
				Vector cols = new Vector();

				cols.add("true");
				cols.add(null);
				cols.add(null);
				cols.add(null);
				cols.add(Strings.valueOf(result.getRecordCount()));
				cols.add(jobId);
				cols.add(inTableName);
				cols.add(null);

				infoTable.writeRow(TempTable.ROW, cols);
			}

		}
		catch (Exception x)
		{
			throw RteExceptions.wrapWithMessage(x, "Bulk data couldn't be retrieved.");
		}


	}

	private PropertyMap executeRequest(ApiRequest context, ActionHandler handler, PropertyMap props) throws ApiException3
	{
		PropertyMap[] responses = null;

		responses = context.execute(handler, props);

		// Only the first response is used; an empty array gives null.
		return responses.length > 0 ? responses[0] : null;
	}

	private PropertyMap executeRequestWith(ApiRequest context, ActionHandler handler, PropertyMap props) throws ApiException3
	{
		return new PagedResultReader((BindOptions) connection, context).execute(handler, props);
	}

  
    /**
     * Checks whether the query of the given request targets a bulk source.
     */
    public static boolean isBulkQuery(ApiRequest context)
    {
        try
        {
            // If the attribute is not a SelectQuery, or anything else fails, this returns false
            // instead of throwing.
            SelectQuery query = (SelectQuery) context.getAttribute("query");

            // Check whether source is bulk-enabled
            return FieldLabelResolver.toLoadStatement(query.getSource()) != null;
        }
        catch(Exception ex)
        {
            return false;
        }
    }
    
    
    public static boolean hasBase64Column(BindOptions options, SelectQuery query)
    {
        try
        {
            DescribeResult describe = FieldLabelResolver.describeTable(options, query.getSource().getDisplayName());
            Iterator<FieldExpression> i = query.getSource().newColumnList().iterator();
            while(i.hasNext())
            {
            	FieldExpression field = i.next();
            	String alias = field.getColumnName();
                // Only columns found in the describe result are checked; any exception gives
                // false.
                if(describe.indexOf(alias, alias) > -1)
                {
	                String schema = describe.getField(field.getColumnName()).resolve("sf_type");
	                if(Strings.equals(schema, "base64"))
	                    return true;
                }
            }
        }
        catch(Exception ex)
        {
        }
        return false;
    }

	public static RowCursor findBulkInfo(TempTable temp, AbstractLoadStatement statement)
	{
		return findBulkInfo(temp, statement, false);
	}
	
	public static RowCursor findBulkInfo(TempTable temp, AbstractLoadStatement statement, boolean strictIter)
	{
		try
		{
			RowCursor bulkInfo = temp.openCursor(statement);
			
			if(bulkInfo == null)
				return null;
			
			// strictIter also turns an empty cursor into null; any exception while opening gives
			// null too.
			return strictIter == true && bulkInfo.getRowCount() <= 0 ? null : bulkInfo;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	private ConfigMap newJobRequest()
		throws ApiException3
	{
		ConfigMap request = context.createMap();
		// Each request starts from the context options and then gets the connection's SSO
		// properties.
		Strings.copyProperties(context.getOptions(), request, false);
		SalesforceSessionLogin.loadSsoProperties((BindOptions) connection, request);
		
		return request;
	}
}
