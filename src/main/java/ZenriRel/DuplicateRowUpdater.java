package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates duplicate rows with an UPDATE statement: filterable columns go
 * into the where clause, the others are set, all bound as parameters.
 */
class DuplicateRowUpdater extends RowUpdaterBase
{

    public DuplicateRowUpdater(WriterContext context, TableInfo table, int mode)
    {
        super(context, table, mode);
    }

    @Override
    protected String buildUpdateSql(ExpressionBuilder table, ColumnDef[] columns, Integer[] keyIndexes, ExecutionOptions options)
        throws Exception
    {
        return null;
    }

    protected String buildWhereClause(ExpressionBuilder whereClause, ColumnDef paramTypes[], Integer properties[]) throws Exception
    {
        UpdateStatement updateStatement = new UpdateStatement(null);
        
        ExpressionList exprList = new ExpressionList<>();
        
        FilterExpression filterExpression = null;
        
        for (int i = 0; i < properties.length; i++)
        {
            if (properties[i] != -1)
            {
                ColumnDef type = paramTypes[properties[i]];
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
        
        updateStatement.setValues(exprList);
        updateStatement.setTable(whereClause);
        updateStatement.setCondition(filterExpression);

        SqlWriter writer = SqlWriter.create();
        writer.write((Statement2) updateStatement);
        return writer.getSql();
    }

    @Override
    public IntRunBuffer execute(QueryResult source, ExpressionBuilder table, ColumnDef[] columns, Integer[] keyIndexes,
                          ExecutionOptions options) throws Exception
    {
        final IntRunBuffer runBuffer = new IntRunBuffer();
        synchronized (connection.getLock())
        {
            ParsedStatement queryDoc = ParsedStatement.parse(buildWhereClause(table, columns, keyIndexes));

            ParameterList srcParams = new ParameterList();
            QueryBuilder queryBuilder = connection.getQueryBuilder();
            boolean quote = connection.getSettings().useNamedParameters;
            List<String> names = new ArrayList<String>();
            for(LiteralExpression literalExpression : queryDoc.getRoot().getParameters())
            {
            	names.add(literalExpression.getFieldName());
            	srcParams.add(new Parameter(quote? literalExpression.getFieldName(): literalExpression.toQueryString(queryBuilder), null));
            }
            
            ColumnDef[] fields = source.getColumns();
            final int indexes[] = new int[srcParams.size()];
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

            int keys[] = new int[columns.length];

            for (int i = 0; i < keyIndexes.length; i++)
            {
                keys[i] = TransactionHelper.findColumn(source.getColumns(), columns[i].getTypeName(), options.disabledLogging);
            }

            ExecuteCommand cmd = new ExecuteCommand(queryDoc, 1);
            boolean priorSinking = connection.isSinking();
            LogCategory scope;
            boolean isLog;
            try
            {
                scope = LogCategory.UPDATE.forName(connection.getName());
                
	            isLog = logger != null && logger.isEnabled(5, scope);
	
	            TransactionHelper.begin(connection, true, options.enabled, logger);
                connection.beginTable(table, options);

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

                            int mapIndex = keys[keyIndexes[indexes[i]]];
                            ColumnDef col = null;
                            Object val = null;
                            if (-1 != mapIndex)
                            {    
                                col = fields[mapIndex];
                                val = source.getValue(mapIndex);
                            }

                            param.setObject(val);
                            param.setScale(columns[indexes[i]].getLength());
                            
                            if (isLog)
                            {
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
                        
                        coreStmt = connection.prepare(cmd);
                        queryResult = connection.execute(coreStmt, srcParams, 0);
                        runBuffer.filledCount += queryResult.getUpdateCount();
                    }
                    catch (Exception e1)
                    {
                        if (logger != null)
                        {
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

                connection.endTable(table, options);

                TransactionHelper.commit(connection, true, options.enabled, logger);
            }
            catch (Exception ex)
            {
                TransactionHelper.rollback(connection, true, options.enabled, logger, ex);
                throw ex;
            }
            finally
            {
                TransactionHelper.restoreSinking(connection, priorSinking);
            }

            if (isLog)
            {
            	logger.log(5, scope, "Updating duplicate row is successful. Effected Row: {0}", runBuffer.filledCount);
            }
        }

        return runBuffer;
    }

}
