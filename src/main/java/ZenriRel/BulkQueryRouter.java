/*
 * Decides how a query's rows are fetched. computeFlags picks forward-only, scrollable or client
 * paging from the passthrough setting, the query's target object, Bulk API status and an API-mode
 * hint, and changes the inherited fetch mode before handing off to FetchMode. For the
 * client-paging path, createPageResult builds PagingOptions from the object's page size,
 * MaxThreads and the query's offset and limit. It runs single-threaded when hasOnlyUniqueFilter
 * finds an aggregate-only select or a selective equality filter.
 */
package ZenriRel;

/**
 * Chooses the fetch mode and paging options for a query based on Bulk API usage and the queried object.
 */
class BulkQueryRouter extends FetchMode
{
    /**
     * Starts from the FORWARD_ONLY mode handed to FetchMode; computeFlags later enables or
     * disables modes per statement.
     */
    public BulkQueryRouter()
    {
        super(FetchMode.FORWARD_ONLY);
    }

    /**
     * The first check that applies wins: passthrough or a stored procedure, then a supported
     * target object, then Bulk API status, then the API-mode hint, else the forward-only default.
     */
    @Override
    public int computeFlags(ProviderApi connectionHolder, Statement2 statement)
    {
        if (((BindOptions)connectionHolder).getBooleanOption("QueryPassthrough", false) ||
            (statement instanceof CacheAware && ((CacheAware)statement).getTarget() instanceof StoredProcedureQuery))
        {
            return executeDefault(connectionHolder, statement);
        }

        RequestInfo requestInfo = statement.getRequestInfo();

        String objName = findTargetObject(connectionHolder, requestInfo);
        // A SELECT over a supported object is paged by the client, and createPageResult supplies
        // the options for that path.
        if (!Strings.isBlank(objName))
        {
            return CLIENT_PAGING;
        }

        if (BulkApiChecker.isBulkApi(statement))
        {
            // If reading the Bulk status throws ApiException, the catch swallows it and the
            // decision falls through to the API-mode hint.
            try
            {
                // Serial Bulk processing gets a scrollable result; any other status gets
                // forward-only.
                if (BulkApiChecker.getBulkStatus(statement).isSerial())
                {
                    enableScrollable();
                    return SCROLLABLE;
                }

                enableForwardOnly();
                return FORWARD_ONLY;
            }
            catch (ApiException e)
            {
                // continue
            }
        }

        ApiMode bulkApi = ApiModeHint.resolve(statement);
        if (bulkApi != ApiMode.UNKNOWN)
        {
            if (requestInfo.getHandler().getStatementType() != QueryType.SELECT)
            {
                disableForwardOnly();
                return super.computeFlags(connectionHolder, statement);
            }

            if (bulkApi == ApiMode.BULK_API_V1)
            {
                enableScrollable();
                return super.computeFlags(connectionHolder, statement);
            }

            if (bulkApi == ApiMode.BULK_API_V2)
            {
                disableForwardOnly();
                return super.computeFlags(connectionHolder, statement);
            }
        }

        // Reached when the hint is UNKNOWN or names a mode other than BULK_API_V1 or BULK_API_V2.
        return executeDefault(connectionHolder, statement);
    }

    /**
     * Returns null when the query has no supported target object, so options exist only for the
     * CLIENT_PAGING path chosen in computeFlags.
     */
    @Override
    protected PagingOptions createPageResult(ProviderApi connectionHolder, Statement2 statement)
    {
        RequestInfo requestInfo = statement.getRequestInfo();

        String objName = findTargetObject(connectionHolder, requestInfo);
        if (Strings.isBlank(objName))
        {
            return null;
        }

        int pageSize = SalesforceQueryBase.getPageSize(connectionHolder, objName);

        // MaxThreads falls back to 5 when toIntOrDefault cannot use the property value.
        int maxThreads = Strings.toIntOrDefault(connectionHolder.getProperty("MaxThreads"), 5);

        boolean parallelProcess = true;

        if (hasOnlyUniqueFilter(connectionHolder, statement, objName))
        {
            maxThreads = 1;
            parallelProcess = false;
        }

        SelectQuery query = statement.getRequestInfo().getHandler();

        int rowCount = query.getSelectBody().getEndIndex();

        // For DataType, an end index of -1 or above 4000 becomes 4000, so 10000 gives 4000 while
        // 250 stays 250.
        if (Strings.equalsIgnoreCase(objName, "DataType"))
        {
            // cap the row count at 4000
            rowCount = (rowCount == -1 || rowCount > 4000) ? 4000 : rowCount;
        }

        int startIndex = query.getSelectBody().getStartIndex();

        startIndex = Math.max(startIndex, 0);

        return new PagingOptions.NoPagingOptionsBuilder(pageSize, startIndex, maxThreads).setFetchAll(parallelProcess).setRowCount(rowCount).build();
    }

    private int executeDefault(ProviderApi connectionHolder, Statement2 statement)
    {
        enableForwardOnly();
        return super.computeFlags(connectionHolder, statement);
    }

    /**
     * Returns the first entity named in the SELECT source that matches the connection's supported
     * type names, or null for a missing request, a non-SELECT statement or no match.
     */
    private String findTargetObject(ProviderApi connectionHolder, RequestInfo requestInfo)
    {
        if (requestInfo == null)
        {
            return null;
        }

        SelectQuery query = requestInfo.getHandler();
        if (query != null && query.getStatementType() == QueryType.SELECT)
        {
            // Any exception while collecting or matching entities is swallowed and the method
            // returns null, which callers treat as no target object.
            try
            {
                AbstractSourceObject source = query.getStatement();
                if (source != null)
                {
                    for (SqlIdentifier id : IdentifierResolver.collectSelectEntities(source))
                    {
                        if (id != null)
                        {
                            if (Strings.matches(SalesforceQueryBase.getSupportedTypeNames(connectionHolder), id.getValue(), true))
                            {
                                return id.getValue();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                //ok
            }
        }

        return null;
    }

    /**
     * True when there is no GROUP BY and hasOnlyIndexedFields accepts the select list; otherwise
     * the answer comes from whether the WHERE condition is selective on the object.
     */
    private boolean hasOnlyUniqueFilter(ProviderApi connectionHolder, Statement2 statement, String objName)
    {
        AbstractLoadStatement stmt = statement.getRequestInfo().getHandler().getSelectBody();

        if ((stmt.getGroupByItems() == null || stmt.getGroupByItems().size() == 0) && hasOnlyIndexedFields(stmt.getSelectItems()))
        {
            return true;
        }

        return isFilterSelective(connectionHolder, stmt.getConditionExpr(), objName);
    }

    /**
     * Does the select list consist only of special aggregate functions over simple values?
     */
    private boolean hasOnlyIndexedFields(ExpressionList<FieldExpression> selectItems)
    {
        // Stays false until a qualifying aggregate is seen, so an empty list returns false; after
        // that, a nonqualifying aggregate returns false, and a non-aggregate item returns false at
        // any point.
        boolean hasOnlyIndexedFields = false;

        for (FieldExpression item : selectItems)
        {
            if (item instanceof AggregateExpression)
            {
                boolean isSimpleValue = ExpressionUtils.isSimpleValue(item.getInner());
                boolean isSpecialFunction = FunctionRegistry.isSpecialExpression(item);

                if (!hasOnlyIndexedFields)
                {
                    hasOnlyIndexedFields = isSpecialFunction && isSimpleValue;
                }
                else
                {
                    if (!isSpecialFunction || !isSimpleValue)
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }

        return hasOnlyIndexedFields;
    }

    private boolean isFilterSelective(ProviderApi connectionHolder, AbstractElement expr, String table)
    {
        // For AND, one selective side is enough; OR is never selective, and any other compound
        // operator counts as selective.
        if (expr instanceof CompoundCriterion)
        {
            CompoundCriterion ccExpr = (CompoundCriterion)expr;

            if (ccExpr.getOperator() == LogicalOp.And)
            {
                if (isFilterSelective(connectionHolder, ccExpr.getLeft(), table))
                {
                    return true;
                }

                return isFilterSelective(connectionHolder, ccExpr.getRight(), table);
            }

            return ccExpr.getOperator() != LogicalOp.Or;
        }

        if (!(expr instanceof EqualityCondition))
        {
            return false;
        }

        EqualityCondition eq = (EqualityCondition)expr;
        if (!(eq.getOperator() == FilterOperator.IN || eq.getOperator() == FilterOperator.EQUAL) || !(eq.getLeft() instanceof FieldExpression2))
        {
            return false;
        }

        FieldExpression2 fieldExpr = (FieldExpression2)eq.getLeft();

        // An unqualified column, or one qualified by the target object's name, is looked up in
        // that object's describe result.
        if (Strings.isBlank(fieldExpr.getTableName()) || Strings.equalsIgnoreCase(fieldExpr.getTableName(), table))
        {
            try
            {
                DescribeResult cfgParser = ConfigParser.describe(connectionHolder, table);
                FieldMetadata fieldMeta = cfgParser.getField(fieldExpr.getColumnName());

                // Selective when the field is filterable or its isunique attribute reads true; an
                // ApiException from describe yields false.
                return fieldMeta.isFilterable() || Strings.toBooleanOrDefault(fieldMeta.resolve("isunique"), false);
            }
            catch (ApiException e)
            {
                //ok
            }
        }

        return false;
    }
}
