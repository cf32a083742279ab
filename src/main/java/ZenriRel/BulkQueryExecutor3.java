/*
 * Decides whether a load statement can run through the Bulk API, and with which version.
 * createBulkStatement sets the starting mode and the isJoinQuery flag, then runs the base check.
 * The overridden check hooks below record unsupported fields, joins, grouping, subqueries and
 * server-side functions, either in instance flags or as a deferred exception. Afterwards those
 * flags either raise an error, when isJoinQuery is set, or drop the mode to UNKNOWN. The final
 * mode is then written into the statement's properties.
 */
package ZenriRel;

public class BulkQueryExecutor3 extends AggregationPushdownChecker
{
    
    private boolean isJoinQuery = false;
    private Exception pendingException;
    private boolean excludeBinaryFields = false;
    private boolean hasUnsupportedField = false;
    private boolean hasSubquery = false;
    private boolean hasGroupBy = false;
    private boolean hasJoin = false;
    private boolean hasUnsupportedFunction = false;
    
    private SoqlBuilder bulkQuery;
    private DescribeResult describeResult;
    private String objectName;
    private BulkApiMode bulkAPISupport;
    
    /**
     * Picks a mode from configuration alone: UNKNOWN when the configured mode is unknown or the
     * source table is not a supported object, V1 when the rules demand it, and V2 otherwise.
     */
    public static BulkApiMode detectBulkSupport(BindOptions config, SelectQuery query)
    {
        BulkApiMode support = BulkApiSettings.getMode(config);
        if (support == BulkApiMode.UNKNOWN)
            return BulkApiMode.UNKNOWN;
        if (!BulkApiSettings.isSupportedObject(config, query.getSource().getTableName()))
            return BulkApiMode.UNKNOWN;
        // only V2 and automatic mode may use V2; anything else falls back to V1
        if (support != BulkApiMode.BULK_API_V2 && support != BulkApiMode.BULK_AUTO || BulkApiV2Rules.requiresV1(config, query))
            return BulkApiMode.BULK_API_V1;
            
        return BulkApiMode.BULK_API_V2;
    }
    
    @Override
    public QueryContext2 createBulkStatement(Statement2 query) throws Exception
    {
        // Both fields must be set before the base check runs, because checkExpression reads them
        // and may downgrade BULK_AUTO to BULK_API_V1.
        this.bulkAPISupport = BulkApiSettings.getMode((BindOptions) this.connection);
        this.isJoinQuery = BulkApiChecker.isBulkApi(query);
        QueryContext2 result = super.createBulkStatement(query);
        // Problems that checkExpression finds with binary or complex-value fields are stored
        // rather than thrown, and they surface only here, after the base check has returned.
        if (this.pendingException != null)
            throw this.pendingException;
            
        // With isJoinQuery set, any recorded unsupported feature is an error; without it, the
        // statement simply stops using the Bulk API.
        if (this.hasUnsupportedField || this.hasJoin || this.hasUnsupportedFunction || this.hasGroupBy || this.hasSubquery)
        {
            if (this.isJoinQuery)
                throw ApiException2.create("The BulkAPI cannot handle joins and aggregate functions.");
            this.bulkAPISupport = BulkApiMode.UNKNOWN;
        }
        else
        {
            if (!BulkApiSettings.isSupportedObject((BindOptions) this.connection, this.objectName))
                this.bulkAPISupport = BulkApiMode.UNKNOWN;
        }
        
        // Automatic mode that is still standing means no field required V1, so it resolves to V2;
        // a V1 downgrade made by checkExpression is kept.
        if (this.bulkAPISupport == BulkApiMode.BULK_AUTO)
            this.bulkAPISupport = BulkApiMode.BULK_API_V2;
            
        query.getProperties().put("bulk_api_support", BulkApiSettings.toSupportValue(this.bulkAPISupport));
        return result;
    }
    
    @Override
    protected QueryContext2 checkStatement(AbstractLoadStatement query)
    {
        // IncludeBinaryFieldValues defaults to true, so binary fields are checked unless the
        // property is explicitly false.
        this.excludeBinaryFields = !Strings.toBoolean(this.connection.getProperty("IncludeBinaryFieldValues"), true);
        this.bulkQuery = new SoqlBuilder((BindOptions) this.connection, query, this);
        this.objectName = query.getTableName();
        try
        {
            // A describe failure leaves describeResult null, so every field lookup in
            // checkExpression yields null and the binary and complex-value rules cannot match.
            this.describeResult = FieldLabelResolver.describe(this.connection, this.objectName);
        }
        catch (ApiException3 e)
        {
            this.describeResult = null;
        }
        return super.checkStatement(query);
    }
    
    @Override
    protected boolean checkExpression(FieldExpression column, FunctionCatalog queryNested)
    {
        if (column instanceof FieldExpression2)
        {
            try
            {
                ColumnDef field = null;
                if (this.describeResult != null)
                    field = this.describeResult.getField(column.getFieldName());
                // Only automatic mode is downgraded here; an explicitly configured version is left
                // as it is.
                if (this.bulkAPISupport == BulkApiMode.BULK_AUTO)
                    if (BulkApiFieldRules.requiresV1(field))
                        this.bulkAPISupport = BulkApiMode.BULK_API_V1;                   
                if (!this.excludeBinaryFields)
                {
                    if (field != null && Strings.equalsIgnoreCase(field.getAttribute("int_DSType"), "xsd:base64Binary"))
                    {
                        if (this.isJoinQuery)
                            this.pendingException = ApiException2
                                    .create("The BulkAPI cannot handle binary fields. To continue query using simple SELECT query or set IncludeBinaryFieldValues to false.");
                        else
                            this.hasUnsupportedField = true;
                    }
                }
                if (field != null && Strings.equalsIgnoreCase(field.getAttribute("sf_type"), "complexvalue"))
                {
                    if (this.isJoinQuery)
                        this.pendingException = ApiException2.create("The BulkAPI cannot handle complex value fields: {0}. To continue, use simple SELECT query (UseBulkAPI = false) or remove the complex fields from the projection.",
                                field.getName());
                    else
                        this.hasUnsupportedField = true;
                }
            }
            catch (Exception e)
            {
                // Any failure during the lookup counts as an unsupported field, which disables the
                // Bulk API, or becomes an error in createBulkStatement when isJoinQuery is set.
                this.hasUnsupportedField = true;
            }
        }
        else if (column instanceof AggregateExpression)
        {
            // With isJoinQuery set, aggregates are judged by BulkQuerySupport alone, and the base
            // check is skipped for them.
            if (this.isJoinQuery)
                return BulkQuerySupport.isSupportedAggregate(column.getFieldName());
            // The flag is sticky: once a server-side function has been seen, it stays true for the
            // rest of the check.
            if (!this.hasUnsupportedFunction)
                this.hasUnsupportedFunction = this.isFunctionCall(column);
        }
        return super.checkExpression(column, queryNested);
    }
    
    @Override
    protected boolean checkCondition(Expression element, FunctionCatalog queryNested)
    {
        // Only conditions that the base check accepts are scanned for server-side functions;
        // rejected ones return false and leave the flag as it was.
        if (super.checkCondition(element, queryNested))
        {
            if (!this.hasUnsupportedFunction)
                this.hasUnsupportedFunction = this.containsFunction(element);
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean checkJoin(JoinCondition element, FunctionCatalog queryNested)
    {
        try
        {
            // When the builder's row set already has joins and isJoinQuery is set, the join is
            // added as a clause and rejected; any exception here falls through to the base check.
            if (new QueryInfo(bulkQuery.getContext().getRowSet()).hasJoins())
            {    
                if (this.isJoinQuery)
                {
                    this.addClause(element, ClauseType.Join);
                    return false;
                }
            }
        }
        catch (Exception ex) {}
        // hasJoin takes the base result of the join checked most recently.
        return this.hasJoin = super.checkJoin(element, queryNested);
    }
    
    @Override
    protected boolean checkGrouping(Expression element, FunctionCatalog queryNested)
    {
        // Without isJoinQuery, grouping is rejected before the base check runs, so hasGroupBy
        // stays false; checkOptional does the same for hasSubquery.
        if (isJoinQuery == false)
            return false;
        return this.hasGroupBy = super.checkGrouping(element, queryNested);
    }
    
    @Override
    protected boolean checkOptional(Expression element, FunctionCatalog queryNested)
    {
        if (isJoinQuery == false)
            return false;
        return this.hasSubquery = super.checkOptional(element, queryNested);
    }
    
    private boolean containsFunction(Expression element)
    {
        // Recurses through both sides of compound criteria, and only equality conditions whose
        // value is an aggregate expression can match; for example, (a = X) AND (b = F(c)) is true
        // exactly when F counts as a function call.
        if (element instanceof EqualityCondition)
        {
            if (((EqualityCondition) element).getValue() instanceof AggregateExpression)
                return this.isFunctionCall((AggregateExpression) ((EqualityCondition) element).getValue());
            return false;
        }
        else if (element instanceof CompoundCriterion)
        {
            return this.containsFunction(((CompoundCriterion) element).getLeft()) || this.containsFunction(((CompoundCriterion) element).getRight());
        }
        return false;
    }
    
    private boolean isFunctionCall(FieldExpression column)
    {
        // True only for aggregate expressions named in serverSideFunctions; CONVERTCURRENCY and
        // TOLABEL are excluded, so they never set hasUnsupportedFunction.
        return column instanceof AggregateExpression
                && Strings.contains(SalesforceConfigRegistry.serverSideFunctions, column.getName(), true) && !Strings.contains(new String[] {"CONVERTCURRENCY", "TOLABEL"}, column.getName(), true);
    }
    
}
