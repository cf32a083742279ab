/*
 * Applies rows from a source QueryResult to a destination table as updates, running one UPDATE per
 * source row while holding the destination's lock, inside one transaction. buildWhereClause
 * produces the statement text, and transferRows parses it, maps each placeholder back to a source
 * column through keyIndexes, and binds and runs it for each row. The update counts are summed into
 * the returned IntRunBuffer, and any row failure rolls back the whole transfer and is rethrown.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates duplicate rows with an UPDATE statement: filterable columns go
 * into the where clause, the others are set, all bound as parameters.
 */
class DuplicateRowUpdater extends BaseTableTransfer
{

    public DuplicateRowUpdater(TransferMode mode, TransferContext context, int batchSize)
    {
        super(mode, context, batchSize);
    }

    /**
     * Returns null; the statement run by transferRows comes from buildWhereClause instead.
     */
    @Override
    protected String buildInsertStatement(ExpressionBuilder table, ColumnDef[] columns, Integer[] keyIndexes, ExecutionOptions options)
        throws Exception
    {
        return null;
    }

    protected String buildWhereClause(ExpressionBuilder whereClause, ColumnDef paramTypes[], Integer properties[]) throws Exception
    {
        UpdateStatement updateStatement = new UpdateStatement(null);
        
        ExpressionList exprList = new ExpressionList<>();
        
        Expression filterExpression = null;
        
        for (int i = 0; i < properties.length; i++)
        {
            if (properties[i] != -1)
            {
                ColumnDef type = paramTypes[properties[i]];
                // Example: properties {0, -1, 2}, where column 0 is filterable and named Id and
                // column 2 is not filterable and named Name, gives set Name = @p2 and where Id =
                // @p0. Further filterable columns are joined with And.
                if (type.isFilterable())
                {
                    EqualityCondition eq = new EqualityCondition(new FieldRef(type.getTypeName()),
                                                                 FilterOperator.EQUAL,
                                                                 new LiteralExpression("@p" + properties[i]));
                    
                    if (filterExpression == null)
                    {
                        filterExpression = eq;
                    }
                    else
                    {
                        filterExpression = new CompoundCriterion(filterExpression, LogicalOp.And, (EqualityCondition) eq);
                    }
                }
                else
                {
                    exprList.add(new FieldRef(type.getTypeName(), new LiteralExpression("@p" + properties[i])));
                }
            }
        }
        
        updateStatement.setColumns(exprList);
        updateStatement.setTable(whereClause);
        updateStatement.setWhere(filterExpression);

        SqlWriter writer = SqlWriter.create();
        writer.write(updateStatement);
        return writer.getSql();
    }

    @Override
    public IntRunBuffer transferRows(QueryResult source, ExpressionBuilder table, ColumnDef[] columns, Integer[] keyIndexes,
                          ExecutionOptions options) throws Exception
    {
        final IntRunBuffer runBuffer = new IntRunBuffer();
        // The whole transfer holds the destination's lock, excluding any other code that
        // synchronizes on the same object.
        synchronized (destination.getLock())
        {
            ParsedStatement queryDoc = ParsedStatement.parse(buildWhereClause(table, columns, keyIndexes));

            ParameterList srcParams = new ParameterList();
            QueryBuilder queryBuilder = destination.getQueryBuilder();
            // With named parameters, the placeholder's field name becomes the parameter text;
            // otherwise the query builder renders it.
            boolean quote = destination.getSettings().useNamedParameters;
            List<String> names = new ArrayList<String>();
            for(FilterCriteria literalExpression : queryDoc.getRoot().getParameters())
            {
            	names.add(literalExpression.getFieldName());
            	srcParams.add(new Parameter(quote? literalExpression.getFieldName(): literalExpression.toQueryString(queryBuilder), null));
            }
            
            ColumnDef[] fields = source.getColumns();
            final int indexes[] = new int[srcParams.size()];
            // indexes[i] is the slot in keyIndexes whose column matches parameter i, or -1 when
            // none does. It is found by comparing the name from its second character with "p" plus
            // the column index.
            for (int i = 0; i < srcParams.size(); i++)
            {
                String name = names.get(i);
                indexes[i] = -1;
                for (int j = 0; j < keyIndexes.length; j++)
                {
                    if (StringUtils.regionEquals(name, 1, "p"+keyIndexes[j], 0))
                    {
                        indexes[i] = j;
                        break;
                    }
                }
            }

            // Indexed by destination column, keys holds the position of the same-named source
            // column, looked up once before the row loop.
            int keys[] = new int[columns.length];

            for (int i = 0; i < keyIndexes.length; i++)
            {
                if (keyIndexes[i] != -1)
                {
                    keys[keyIndexes[i]] = TransactionHelper.findColumn(source.getColumns(), columns[keyIndexes[i]].getTypeName(), options.disabledLogging);
                }
            }

            ExecuteCommand cmd = new ExecuteCommand(queryDoc, 1);
            // Auto-commit is read before the transaction starts so the finally block can restore
            // it after a commit or a rollback.
            boolean priorSinking = destination.getAutoCommit();
            // Declared outside the try so the success log after it can use them. The catch always
            // rethrows, so both are set whenever that log is reached.
            LogCategory scope;
            boolean isLog;
            try
            {
                scope = LogCategory.UPDATE.forName(destination.getLogSource());
                
	            isLog = logger != null && logger.isEnabled(5, scope);
	
	            TransactionHelper.beginTransaction(destination, true, options.enabled, logger);
                destination.beforeInsert(table, options);

                while (source.next())
                {
                    CoreStatement coreStmt = null;

                    QueryResult queryResult = null;

                    StringBuilder prepardParameters = null;
                    
                    try
                    {
                    	
                    	for (int i = 0; i < indexes.length; i++)
                        {
                            Parameter param = srcParams.get(i);

                            // For parameter i the chain is slot indexes[i], then destination
                            // column keyIndexes[slot], then source position keys[column]. Example:
                            // @p2 in slot 2 of {0, -1, 2}, with column 2's name at source position
                            // 4, binds that row's value from source column 4; a position of -1
                            // binds null.
                            int mapIndex = keys[keyIndexes[indexes[i]]];
                            ColumnDef col = null;
                            Object val = null;
                            if (-1 != mapIndex)
                            {    
                                col = fields[mapIndex];
                                val = source.getValue(mapIndex);
                            }

                            param.setObject(val);
                            // The scale comes from the destination column's length, not from the
                            // source column.
                            param.setScale(columns[keyIndexes[indexes[i]]].getLength());
                            
                            if (isLog)
                            {
                            	// The log text is built lazily: the first parameter creates the
                            	// builder and each later one is preceded by a comma.
                            	if (prepardParameters == null)
                            	{
                            		prepardParameters = new  StringBuilder();
                            	}
                            	else
                            	{
                            		prepardParameters.append(", ");
                            	}
                            	
                            	if (col == null)
                            	{
                            		prepardParameters.append(ErrorFactory.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]", new Object[]{param.getText(), "<UNKNOWN>", "<NULL>"}));
                            	}
                            	else
                            	{    	
                            		prepardParameters.append(ErrorFactory.format("[Parameter Column:{0}, DataType:{1}, Value:{2}]", new Object[]{col.getTypeName(), col.getLength(), (val == null ? "<NULL>" : val)}));
                            	}
                            }
                        }

                        if (isLog)
                        {
                        	logger.log(5, scope, ErrorFactory.format("Prepared Parameters: {0}.", new Object[]{prepardParameters.toString()}));
                        }
                        
                        // A statement is prepared for every row, and the result and statement are
                        // closed in finally even when execution fails.
                        coreStmt = destination.prepare(cmd);
                        queryResult = destination.execute(coreStmt, srcParams, 0);
                        runBuffer.filledCount += queryResult.getUpdateCount();
                    }
                    catch (Exception e1)
                    {
                        if (logger != null)
                        {
                        	// The message is formatted inside a lambda, so its text is built only
                        	// if the logger invokes it. The error is then rethrown to the outer
                        	// catch, which rolls back.
                        	logger.log(2, scope,
                                    () -> StringUtils.formatMessage("Updating duplicate row is failed. Error:{0}", true,
                                                          new Object[]{ StringUtils.errorText(e1)}));
                        }
                        throw e1;
                    }
                    finally
                    {
                        if (queryResult != null)
                        {
                            queryResult.close();
                        }
                        if (coreStmt != null)
                        {
                            coreStmt.close();
                        }
                    }
                }

                destination.afterInsert(table, options);

                // Commit is reached only after every row and afterInsert have succeeded.
                TransactionHelper.commit(destination, true, options.enabled, logger);
            }
            catch (Exception ex)
            {
                TransactionHelper.rollback(destination, true, options.enabled, logger, ex);
                throw ex;
            }
            finally
            {
                TransactionHelper.restoreAutoCommit(destination, priorSinking);
            }

            if (isLog)
            {
            	// Reports the sum of update counts from all executed statements.
            	logger.log(5, scope, "Updating duplicate row is successful. Effected Row: {0}", runBuffer.filledCount);
            }
        }

        return runBuffer;
    }

}
