/*
 * Builds the executor for a Bulk API query. createStatement renders the query text into the
 * request's internal headers, may turn on archive mode from a phantom table's metadata, and then
 * picks an executor by API mode. For the V1 mode, configureJob fills a BulkJobConfig with PK
 * chunking and query-all flags, plus either plain chunk settings or paging settings taken from the
 * log context.
 */
package ZenriRel;

/**
 * A StatementFactory implementation for processing Bulk API queries, including PK Chunking jobs.
 */
class BulkQueryJob2 extends BaseSoqlQuery implements StatementFactory
{
	/**
	 * Decides the executor in createStatement: BULK_API_V1 gets a configured BulkQueryExecutor,
	 * and any other mode gets a StandardQueryExecutor.
	 */
	private final ApiMode queryType;
			
	public BulkQueryJob2(Statement2 logContext, SoqlBuilder queryConfig, ApiMode queryTaskOp,
		String primarySObject, String fromSObject, boolean odataQuery)
	{
		super(logContext, queryConfig, primarySObject, fromSObject, odataQuery);
		this.queryType = queryTaskOp;
	}
	
	@Override
	public ResolutionResult createStatement(ApiRequest request, PropertyMap httpHeaders, RequestOptions jobMonitor) throws ApiException3 
	{
		SelectQuery selectQuery = (SelectQuery)request.getAttribute("query");
		BindOptions bindParameters = (BindOptions)request.getAttribute("connection");
		String nextSObject = request.getString("rows@next");
		
		String query = buildQuery(request, (ConfigMap) httpHeaders);		

		//Put the query string in the request's internal parameters.
		httpHeaders.put("query", query);
		httpHeaders.put("rows@next", nextSObject);
		
		String phantomTableName = null;
		// PhantomTables defaults to false. Errors from the lookup are swallowed so the query still
		// runs. The filter field is reported as the phantom table name whether or not a matching
		// table was found.
		if (Strings.isTrue(bindParameters.getProperty("PhantomTables"), false))
		{
			try
			{			
				//Enable query_all if the phantom table asks for it.
				PhantomTableProvider phantomTables = new PhantomTableProvider();
				phantomTables.initialize(bindParameters);
				TableMetadata matchingTable = phantomTables.getTableMetadata(bindParameters.getCatalog(), bindParameters.getSchemaName(), this.m_filterField);
				if (matchingTable != null)
				{
					// Only a true value in the table's other:usequeryall label sets ArchiveMode,
					// and a missing label counts as false.
					if (Strings.toBoolean(matchingTable.getColumnLabel("other:usequeryall"), false))
						httpHeaders.put("ArchiveMode", "true");
				}
			}
			catch (Exception oxx) {} //suppress errors resolving the table

			phantomTableName = this.m_filterField;
		}
		
		ActionHandler executor = null;
		
		if (this.queryType == ApiMode.BULK_API_V1)
		{
			boolean useOldBulkPaging = BulkPagingSupport.isPagingEnabled(this.m_context);
			// Paging support is checked once here and passed on, so configureJob takes either the
			// ChunkSize branch or the paging branch.
			executor = new BulkQueryExecutor(configureJob(this.m_context, query, this.m_objectName, useOldBulkPaging, selectQuery, request, (ProviderApi) bindParameters, (ConfigMap) httpHeaders));
		}
		else
		{		
			executor = new StandardQueryExecutor();		
		}
				
		return ResolutionResult.of(executor, getQueryPlan(request), false, phantomTableName);
	}
	
	private static BulkJobConfig configureJob(Statement2 logContext, String queryText, String primarySObject, boolean usePaging, SelectQuery query,
		ApiRequest request, ProviderApi bindParameters, ConfigMap queryProperties) throws ApiException3 
	{
		BulkJobConfig soapJob = new BulkJobConfig(queryText, primarySObject, request);
	
		boolean hasFilter = (query.getWhere() != null);
		boolean hasChildQuery = query.hasRelationships();
		// Whether chunking is enabled depends on the object name, on whether the query has a WHERE
		// clause and on whether it has child relationships.
		boolean usePkChunking = PkChunkingSupport.isChunkingEnabled((BindOptions)bindParameters, primarySObject, hasChildQuery, hasFilter);
		
		soapJob.setPkChunking(usePkChunking);

		boolean queryAll = AbstractTask.isDeletedOrArchived((SelectQuery)request.getAttribute("query"), (BindOptions)bindParameters);
		
		soapJob.setQueryAll(queryAll);
		
		// Without paging, chunking is allowed unless the query has child relationships, and
		// ChunkSize falls back to 100000.
		if (!usePaging) 
		{
			soapJob.setChunkingAllowed(!hasChildQuery);  
			soapJob.setChunkSize(Strings.toInt(bindParameters.getProperty("ChunkSize"),100000));  
		}
		else
		{
			// With paging, the page size becomes the chunk size, and chunking needs both no child
			// query and the paging config's own permission.
			PagingConfig pageConfig = BulkPagingSupport.getPagingConfig(logContext);			
			soapJob.setPaging(true);				
			soapJob.setChunkSize(pageConfig.getPageSize());       
			soapJob.setMaxPages(pageConfig.getMaxPages());   
			soapJob.setChunkingAllowed(!hasChildQuery && pageConfig.isChunkingAllowed());  
		}
		
		return soapJob;
	}
}
