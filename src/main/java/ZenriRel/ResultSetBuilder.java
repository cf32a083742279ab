/*
 * Builds a query result in layers, each call replacing the held result and returning the builder
 * so calls can chain. The apply methods require an existing result and wrap it in a paging,
 * filtering or operation result. The fetch and from methods replace it with a loaded in-memory
 * result. The create methods return a separate record-list result and leave the held one
 * unchanged. getResultSet returns whatever the last call produced.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ResultSetBuilder {

    private ConnectionContext connection;
    private Result resultSet;

    public ResultSetBuilder(ConnectionContext connection, Result resultSet){
        this.connection = connection;
        this.resultSet = resultSet;
    }

    /**
     * Only an AbstractResultCursor can be paged, and the connection must also be a
     * ConnectionSettings for the cast to succeed; resultCursor is passed along separately from the
     * wrapped result.
     */
    public ResultSetBuilder applyPaging(ResultCursor4 resultCursor, int pageSize) throws Exception
    {
        if(this.resultSet == null)
        {
            throw StatementErrors.create(ErrorCategory.CORE, "Result set is not ready.");
        }
        else if(this.resultSet instanceof AbstractResultCursor)
        {
            PagedCursor pagedResultCursor = new PagedCursor((ConnectionSettings)this.connection, resultCursor, (AbstractResultCursor)this.resultSet);
            pagedResultCursor.setPageSize(pageSize);
            this.resultSet = pagedResultCursor;
        }
        else
        {
            throw StatementErrors.create(ErrorCategory.CORE, "The paging is not supported for this type of ResultSet.");
        }

        return this;
    }

    /**
     * The evaluator is built from the current result's columns, and prepare runs before the swap,
     * so if prepare throws the builder keeps its previous result.
     */
    public ResultSetBuilder applyFilter(QueryFilter query, AbstractSourceObject from, boolean pHasDmlStatementContext) throws Exception
	{
		if(this.resultSet == null)
		{
			throw StatementErrors.create(ErrorCategory.CORE, "Result set is not ready.");
		}

		ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(this.resultSet.getColumns());
        expressionEvaluator.setHasDmlStatementContext(pHasDmlStatementContext);

		BaseQueryRecord filteredResultSet = new BaseQueryRecord(this.connection ,from , this.resultSet);
		filteredResultSet.setQuery(query);
		filteredResultSet.setEvaluator(expressionEvaluator);
		filteredResultSet.setHasDmlStatementContext(pHasDmlStatementContext);
		filteredResultSet.prepare();

		this.resultSet = filteredResultSet;

		return this;
	}

    /**
     * Same flow as applyFilter but wraps in a BaseQueryOperation; null queryParams simply skips
     * setting parameters.
     */
    public ResultSetBuilder applyFilterWithParams(QueryFilter query, AbstractSourceObject from, boolean pHasDmlStatementContext, Hashtable<String, String> queryParams) throws Exception
    {
        if(this.resultSet == null)
        {
            throw StatementErrors.create(ErrorCategory.CORE, "Result set is not ready.");
        }

        ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(this.resultSet.getColumns());
        expressionEvaluator.setHasDmlStatementContext(pHasDmlStatementContext);

        BaseQueryOperation filteredResultSet = new BaseQueryOperation(this.connection ,from , this.resultSet);
        filteredResultSet.setQuery(query);
        filteredResultSet.setEvaluator(expressionEvaluator);
        filteredResultSet.setHasDmlStatementContext(pHasDmlStatementContext);

        if(queryParams != null) {
            filteredResultSet.setParameters(queryParams);
        }

        filteredResultSet.prepare();

        this.resultSet = filteredResultSet;

        return this;
    }

	/**
	 * The caller supplies the evaluator instead of one being built from the current columns.
	 */
	public ResultSetBuilder applyFilterWithCursor(QueryFilter query, Evaluator resultCursor, AbstractSourceObject from, boolean pHasDmlStatementContext) throws Exception
	{
		if(this.resultSet == null)
		{
			throw StatementErrors.create(ErrorCategory.CORE, "Result set is not ready.");
		}

		BaseQueryRecord filteredResultSet = new BaseQueryRecord(this.connection ,from , this.resultSet);
		filteredResultSet.setQuery(query);
		filteredResultSet.setEvaluator(resultCursor);
		filteredResultSet.setHasDmlStatementContext(pHasDmlStatementContext);
		filteredResultSet.prepare();

		this.resultSet = filteredResultSet;

		return this;
    }

	/**
	 * Builds the in-memory result from the connection alone, passing -2 where fetchRows passes a
	 * row count; the previous result is not passed in, only replaced.
	 */
	public ResultSetBuilder fetchAll() throws Exception
	{
	    MemoryResult result = new MemoryResult(this.connection, -2);
		result.load();
		this.resultSet = result;
		return this;
	}

	public ResultSetBuilder fetchRows(int rowCount) throws Exception
    {
		MemoryResult result = new MemoryResult(this.connection, rowCount);
        result.load();
        this.resultSet = result;
        return this;
    }

	public ResultSetBuilder fromRows(FieldMetadata[] columns, Vector<Vector> rows) throws Exception
    {
        MemoryResult result = new MemoryResult(this.connection, columns, rows);
        result.load();
        this.resultSet = result;
        return this;
    }

    /**
     * Wraps the single row in a one-element row list and follows the same path as fromRows.
     */
    public ResultSetBuilder fromRow(FieldMetadata[] columns, Vector row) throws Exception
    {
        Vector<Vector> rows = new Vector<Vector>();
        rows.add(row);
        MemoryResult result = new MemoryResult(this.connection, columns, rows);
        result.load();
        this.resultSet = result;
        return this;
    }

	/**
	 * The source is built from the described fields under the given alias. Parameters are set to
	 * null explicitly, and the cast picks the Hashtable overload.
	 */
	public Result createSubResult(SelectQuery query, DescribeResult describeResult, List<ConfigMap> records, SqlIdentifier queryAlias) throws Exception
    {
		AbstractSourceObject from = query.getSource();
		AbstractSourceObject source =  ExpressionEvaluator.buildSource(describeResult.getFields(), queryAlias, false, from);
		RecordListResult resultSet = new RecordListResult(this.connection, source, records);

		RecordEvaluator expressionEvaluator = new RecordEvaluator(source.newColumnList(), describeResult.getFields());
		resultSet.setEvaluator(expressionEvaluator);

		resultSet.setParameters((Hashtable)null);

		return resultSet;
    }

	public Result createResult(DescribeResult describeResult, List<ConfigMap> records, SqlIdentifier queryAlias) throws Exception
    {
        // The lookup is keyed by the lowercased alias: alias Orders gives key orders. The same
        // table feeds both the evaluator and the result's parameters.
        Hashtable describeResults = new Hashtable();
        describeResults.put(queryAlias.getValue().toLowerCase(), describeResult);
        AbstractLoadStatement hasDmlStatement = ExpressionEvaluator.resolveSource(describeResult, queryAlias.getValue(), false).getSelectBody();

        StatementEvaluator executer = new StatementEvaluator(this.connection, hasDmlStatement, describeResults, false);
        RecordListResult resultSet = new RecordListResult(this.connection, hasDmlStatement, records);
        resultSet.setEvaluator(executer);
        resultSet.setParameters(describeResults);

        return resultSet;
    }

    public Result getResultSet()
    {
        return resultSet;
    }
}
