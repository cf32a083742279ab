/*
 * Runs a SELECT through the provider, answering from the cache manager where it can. execute
 * prepares and validates the statement, then applyFilter rewrites a copy of the query and sets
 * this.table from it. When a filter exists, applyFilter registers the filter's expressions on that
 * table's index and builds a ResultFilter. fetchResult then branches on the source kind:
 * insert-like and cache statements go through the cache manager, and anything else runs on a
 * cached executor, wrapped for prefetching when the query is not complete.
 */
package ZenriRel;

/**
 * Statement for executing SOQL SELECT queries.
 * Handles query rewriting, filter application and result building.
 */
class QueryCommand extends BaseStatement {

    /**
     * Built only when the query has a filter; fetchResult treats null as no filtering.
     */
    private ResultFilter resultFilter;

    @Override
    public Statement2 execute() throws Exception {
        prepareExecution();
        validateStatement();
        applyFilter();
        // fetchResult overwrites this cursor when it runs the query through an executor.
        this.cursor = new CacheAware(this.provider, new ExecuteCommand( query, 1 ));
        return null;
    }

    @Override
    public void applyFilter() throws Exception
    {
        // Without a named source there is nothing to rewrite or filter.
        if ( this.query.getSource() == null || this.query.getSource().getName() == null )
            return;

        StatementType queryType = this.query.getStatementType();

        if ( queryType == StatementType.SELECT )
            this.query.applyOptions( QueryOptions.create( QueryOptions.DEFAULT ), this.provider );

        // Rewrite the query on a copy and keep its table
        this.prepareQuery( queryType );

        // Initialize the filter handler
        if ( this.query.getFilter() != null ) {
            // Null when the column lookup fails, in which case the error is only logged.
            FieldMetadata[] columns = this.resolveColumns();
            CloneableList fvect = this.query.getFilter().getExpressions();
            TableIndex idxHandler = this.provider.getContext().getCacheManager().getIndex( table, true );
            for ( FieldExpression f : (CloneableList<FieldExpression>)fvect )
                idxHandler.addExpression( f );
            this.resultFilter = new ResultFilter( this.provider, idxHandler );
            this.resultFilter.setup( fvect, columns );
        }
    }

    @Override
    public Result fetchResult() throws Exception
    {
        CacheManager ce = this.provider.getContext().getCacheManager();
        AbstractSourceObject src = this.query.getSource();

        if ( src instanceof InsertOperation ) {

            InsertOperation ls = ( InsertOperation )src;
            // With no filter, every row is fetched. Otherwise the filter yields a key selecting
            // rows, taken from the nested SELECT or from the literal columns and values.
            if ( this.resultFilter == null )
                return new ResultSetBuilder( this.provider, null ).fetchAll().getResultSet();
            if ( ls.getSelect() != null ) {
                int fkey = this.resultFilter.applyToSelect( ls.getSelect(), this.fetchOptions );
                return new ResultSetBuilder( this.provider, null ).fetchRows( fkey ).getResultSet();
            }
            int fkey = this.resultFilter.applyToValues( ls.getColumns(), ls.getValues(), this.fetchOptions );
            return new ResultSetBuilder( this.provider, null ).fetchRows( fkey ).getResultSet();
        }
        if ( src instanceof CachedTableStatement ) {
            // Cache statements run for their effect, then a result is built with fetchRows(0).
            ce.executeCachedTable( ( CachedTableStatement )src );
            return new ResultSetBuilder( this.provider, null ).fetchRows( 0 ).getResultSet();
        }
        if ( src instanceof CacheDefinitionStatement ) {
            ce.executeDefinition( ( CacheDefinitionStatement )src );
            return new ResultSetBuilder( this.provider, null ).fetchRows( 0 ).getResultSet();
        }
        if ( src instanceof CreateTableOrViewStatement ) {
            ce.createTableOrView( ( CreateTableOrViewStatement )src );
            return new ResultSetBuilder( this.provider, null ).fetchRows( 0 ).getResultSet();
        }

        MetadataConnection2 executor;
        ExecuteCommand eCmd = new ExecuteCommand( this.query, this.queryParameters, null, null );
        CompletenessChecker cCreator = new CompletenessChecker();
        cCreator.setProvider( this.provider );

        // An incomplete result gets a prefetching executor
        boolean fetchAll = !( cCreator.analyze( eCmd ).getCompleteness() == Completeness.Complete );

        executor = new CachedExecutor( this.provider, this.provider.getContext().getCacheManager() );
        if ( fetchAll )
            executor = new PrefetchingExecutor( this.provider, executor, executor );

        // Issue the actual fetch command and return result
        this.cursor = executor.open( new ExecuteCommand( this.query, this.queryParameters, null, null ) );
        return executor.buildResult( this.cursor, this.fetchOptions, this.resultOptions );
    }

    /**
     * Looks up columns by the normalized table name with exact matching, hidden columns excluded
     * and no refresh.
     */
    private FieldMetadata[] resolveColumns()
    {
        String colName = this.table.getName();
        if ( colName != null )
            colName = SoapTypes.normalizeName( colName );
        ColumnLookupOptions args = new ColumnLookupOptions();
        args.exactMatch = true;
        args.includeHidden = false;
        args.refresh = false;
        try {
            return this.provider.getColumns( this.table.getCatalog(), this.table.getSchema(), colName, args );
        } catch( Exception e ) {
            this.provider.log( 1, LogCategory.GENERAL, Strings.errorMessage( e ) );
            return null;
        }
    }

    /**
     * Works on a clone, so this.query changes only once the rewrite finishes. A SELECT is
     * rewritten whole and its table read back; other types only have the table unprefixed and set
     * back on the source.
     */
    private void prepareQuery( StatementType selectType ) throws Exception
    {
        SelectQuery prefixed = ( SelectQuery )this.query.clone();
        LastResultInfoRewriter rw = new LastResultInfoRewriter( this.provider );
        if ( selectType == StatementType.SELECT ) {
            rw.rewrite( prefixed );
            this.table = prefixed.getSource().getTable();
        } else {
            this.table = rw.unprefixColumn( prefixed.getSource().getTable() );
            prefixed.getSource().setTable( this.table );
        }
        this.query = prefixed;
    }

}
