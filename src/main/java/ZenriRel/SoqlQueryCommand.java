/*
 * Runs a SOQL-backed select: it either continues an open result iterator or picks a query
 * strategy, wraps the row output in a chain of filters and executes it. selectStrategy chooses
 * between passthrough, native-filter, OrderItemsRest, bulk and SOAP strategies. Before the last
 * three it calls prepareQuery, which replaces the query field with one built from the SOQL
 * builder's row set. During execution the strategy may call setLocator; the first non-empty
 * locator is kept and, after execution, decides whether the page provider is asked for the next
 * page. Server errors whose messages match known forms are turned into filter-required errors by
 * mapServerError.
 */
package ZenriRel;

public class SoqlQueryCommand extends SalesforceQueryBase
                              implements Callback, LocatorListener
{
    /**
     * Instance URL builder used by ItemUrlWriter; set only when includeItemUrl is on.
     */
    private UrlBuilder policy;
    /**
     * First non-empty locator reported during the current execution; reset to null before each
     * run.
     */
    private String nextLocator;
    private boolean locatorSet;

    @Override
    public String getOperationName()
    {
        return "";
    }

    @Override
    public void execute(ApiRequest request) throws ApiException3
    {
        initialize(request);

        if (includeItemUrl)
        {
            policy = SalesforceSessionLogin.getInstanceUrl(request).getInstanceUrlBuilder();
        }

        // check to see if we're paging
        String nextLocator = context.getProperty("rows@next");
        boolean paging = request.getAttribute("pageprovider") instanceof PagedQueryResult;
        boolean removeEncoding = Strings.isEqual(settings.get("table"), "ContentNote");

        // without a page provider, continue with an existing result set if there is one
        if (!paging)
        {
            // Without a page provider, an iterator left from an earlier call is continued: advance
            // leads to fetching the next page at the stored position, with 0 as the fallback for a
            // missing or non-numeric property, otherwise the iterator is closed, and no new query
            // is built.
            loadIterator();

            if (batch != null)
            {
                // fetch the next page if there are more results, otherwise close the iterator
                if (batch.advance())
                {
                    fetchNextPage(Strings.parseInt(nextLocator, 0));
                }
                else
                {
                    closeIterator();
                }

                return;
            }
        }

        Statement2 statement = (Statement2)request.getAttribute( "statement" );
        boolean forceBulk = statement.isNativeQuery();
        boolean queryPassthrough =
            Strings.toBoolean(connection.getProperty( "QueryPassthrough" ),
                  false) || forceBulk;
        // Queryability is checked only when ExposeNonQueryable is on and passthrough is off; a
        // missing source, aggregates and tables with nested parts skip the check.
        boolean exposeNonQueryable =
            ((BindOptions) connection).getBoolean( "ExposeNonQueryable",
                                   false ) && !queryPassthrough;

        // if we have an exposeNonQueryable, raise an exception if trying to query an invalid object
        if (exposeNonQueryable)
        {
            if (query == null)
            {
                query = (SelectQuery) request.getAttribute("query");
            }

            AbstractSourceObject source = query.getSource();
            if (source != null && !source.isAggregate() && (source.getTable() != null && !source.getTable().hasNested()))
            {
                TableInfo desc = ConfigParser.findTable(connection, getObjectInternalName(stripNames, connection, query.getSource().getDisplayName()), true);
                // A missing queryable attribute counts as queryable.
                if (!Strings.isTrue(desc.getAttribute("queryable"), true))
		        {
            		throw MessageCatalog2.invalidRequest("The object ["+ desc.getName() + "] is not queryable.");
		        }
            }
        }

        StatementFactory factory = selectStrategy(request, statement);
        // Passing this lets the strategy report locators through setLocator.
        ResolutionResult result = factory.createStatement(context, settings, this);
        if (result != null && !result.isEmpty())
        {
            // get our source, filter and fields from the result
            Callback callback = (Callback) result.getSource();
            SqlIdentifier meta = result.getPolicy();
            boolean collapseFields = result.isStrict();
	        String url = result.getMessage();

            // Each filter below wraps the previous one, so the last wrapper added is the
            // outermost.
            ExecuteOptions callbackEx = new ActionAdapter(context);

            // special handling for ContentNote
            if (removeEncoding)
            {
                callbackEx = new ContentNoteFilter(callbackEx);
            }

            if (meta != null)
            {
                callbackEx = new AllDayEventDateFilter(callbackEx, meta);
            }

            if (includeItemUrl && policy != null)
            {
                callbackEx = new ItemUrlWriter(callbackEx, policy,
                                               collapseFields, stripNames,
                                               (ConnectionHolder) connection, (AbstractLoadStatement) query.getSource());
            }

            if (stripNames)
            {
                callbackEx = new ColumnNameMapper(callbackEx, connection, (AbstractLoadStatement) query.getSource(), url, collapseFields);
            }

            // Reset so that setLocator keeps only the first locator reported in this run.
            this.nextLocator = null;
            this.locatorSet = false;

            try
            {
                this.execute(callback, callbackEx);
            }
            catch (ApiException3 ex)
            {
                String msg = Strings.getMessage(ex);

                // A bare unknown-exception message becomes a dedicated error; other messages go
                // through mapServerError, and if that does not throw, the original exception is
                // rethrown.
                if (Strings.isEqual(msg.trim(), "[sf:UNKNOWN_EXCEPTION] UNKNOWN_EXCEPTION:."))
                {
                    throw RteExceptions.unknown(ex, msg);
                }
                mapServerError(ex, msg);
                throw ex;
            }

            int pageSize = getPageSize(connection, url);

            // request another page when the current one was full
            if (paging)
            {
                // A next page is requested only when the locator parses to exactly the page size:
                // with a page size of 2000, the locator "2000" triggers NextPage, while "1500" or
                // a non-numeric locator, parsed as -1, does not.
                if (!Strings.isEmpty(this.nextLocator) && (Strings.toInt(this.nextLocator, -1) ==  pageSize))
                {
                    ((PageProvider) request.getAttribute( "pageprovider" )).fetchPage("NextPage");
                }
            }
        }
    }

    @Override
    public void setLocator(String locator)
    {
        // Later calls are ignored once a non-empty locator is set, until execute resets the flag.
        if (!this.locatorSet && !Strings.isEmpty(locator))
        {
            this.nextLocator = locator;
            this.locatorSet = true;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: view DDL is rejected, then come
     * passthrough, native filter, the OrderItemsRest object, and finally bulk or SOAP by the
     * resolved API mode.
     */
    private StatementFactory selectStrategy(ApiRequest request, Statement2 statement)
                                            throws ApiException3
    {
        if (query.getType() == QueryType.CREATEVIEW ||
            query.getType() == QueryType.ALTERVIEW)
        {
            throw MessageCatalog2.invalidRequest("Only Tables can be used as DDL targets.");
        }

        boolean forceBulk = statement.isNativeQuery();
        boolean queryPassthrough =
            Strings.toBoolean(connection.getProperty("QueryPassthrough"),
                      false) || forceBulk;

        if (queryPassthrough)
        {
            return new PassthroughQueryProcessor();
        }

        if(NativeFilterUtil.isEnabled((BindOptions)connection)
           && NativeFilterUtil.isSupported(ConfigParser.describeObject(context, query.getSource().getDisplayName(), true)))
            return new NativeFilterStrategy();

        // Replaces the query field, so every later query.getSource() call here refers to the
        // rebuilt query.
        SoqlBuilder toSoql = prepareQuery();
        String objectName = toSoql.getContext().getEffectiveRow().getObjectName();

        if( Strings.isEqual( objectName, "OrderItemsRest" ) )
        {
            return new OrderItemsRestStrategy();
        }

        request.getProperty( "SOQL" );

        if (!Strings.isEmpty(ConfigParser.getProperty(query.getSource().getTableReference(), "SOQL")))
        {
            ConfigParser.getProperty(query.getSource().getTableReference(), "SOQL");
        }

        ApiMode apiType = resolveApiMode( statement, context, objectName );
        boolean aggregateQuery = ( query.getSource() != null && query.getSource().isAggregate() );

        if (aggregateQuery)
        {
            // Aggregate queries use the base row's object name when it has one.
            objectName = Strings.coalesce(toSoql.getContext().getBaseRow().getObjectName(), objectName);
        }

        // An OriginalTableName request property takes precedence over the internal name derived
        // from the object.
        String tableName = Strings.coalesce(request.getProperty("OriginalTableName"),
                                     getObjectInternalName(stripNames, connection, objectName));

        if ((apiType == ApiMode.BULK_API_V1) ||
            (apiType == ApiMode.BULK_API_V2))
        {
            return new BulkQueryJob2(statement, toSoql, apiType, objectName, tableName, stripNames);
        }
        else
        {
    		return new SoapQueryStrategy(statement, toSoql,
									   objectName,
									   tableName,
									   stripNames, useDisplayNames,
									   stripCustomSuffix, aggregateCompoundFields);
        }
    }

    private void mapServerError(ApiException3 ex, String msg) throws ApiException3
    {
        final String tag1 = "[sf:MALFORMED_QUERY]";
        final String tag2 = "[sf:EXTERNAL_OBJECT_UNSUPPORTED_EXCEPTION]";

        int idx = msg.indexOf(tag1);
        int idx2 = msg.indexOf(tag2);

        // Only MALFORMED_QUERY and EXTERNAL_OBJECT_UNSUPPORTED_EXCEPTION messages are mapped; any
        // other message returns normally.
        if (idx >= 0)
        {
            idx = msg.indexOf("column is required");
            if (idx >= 0)
            {
                String s = msg.substring(idx);
                // Takes the text between the first '[' and ']' after the phrase, so "column is
                // required [Id]" gives Id.
                int sidx = s.indexOf("[") + 1;
                int eidx = s.indexOf("]");

                throw MessageCatalog2.filterRequired(ex, s.substring(sidx, eidx));
            }
            else if (Strings.contains(msg, "Implementation restriction: When querying the Vote object, you must filter using the following syntax", true))
        	{
                throw MessageCatalog2.filterRequired(ex, "ParentId,ParentType,Id");
        	}
        }
        else if (idx2 >= 0)
        {
            idx = msg.indexOf("Where clauses should contain");
            if (idx >= 0)
            {
                // Skips the 28-character phrase plus one following character and drops the last
                // two characters of the message.
                String s = msg.substring(idx+29, msg.length()-2);
                throw MessageCatalog2.filterRequired(ex, s);
            }
            else
            {
                idx = msg.indexOf("The WHERE clause must contain a ");
                if (idx >= 0)
                {
                    // The phrase is exactly 32 characters, so the result is the text up to "field
                    // expression"; "The WHERE clause must contain a Name field expression" gives
                    // "Name " with its trailing space.
                    String s = msg.substring(idx+32, msg.indexOf("field expression"));
                    throw MessageCatalog2.filterRequired(ex, s);
                }
            }
        }

    }

    /**
     * Handle query hint preference or apiMode and fallback to internal default
     */
    private ApiMode resolveApiMode(Statement2 statement, ApiRequest request, String objectName)
                                 throws ApiException3
    {
    	// A bulk query hint takes precedence over any API mode hint; without either, SOAP is used.
    	if(BulkQueryHint.isRequested(statement))
    	{
    		return ApiMode.BULK_API_V1;
    	}

    	ApiMode mode = ApiModeHint.resolve( statement );
        if( mode != ApiMode.UNKNOWN )
        {
            return mode;
        }

        return ApiMode.SOAP_API;
    }

    private SoqlBuilder prepareQuery() throws ApiException3
    {
        SoqlBuilder soql = new SoqlBuilder( (BindOptions)connection,
        									(AbstractLoadStatement)query.getSource(),
        									new SoqlFormatter() );
        soql.getContext();  // result unused; called for its side effects
        // The new SelectQuery is built over the builder's row set and replaces the previous query
        // for the rest of the call.
        query = new SelectQuery(soql.getContext().getRowSet());

        return soql;
    }
}
