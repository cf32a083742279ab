/*
 * Rewrites a SELECT whose WHERE clause holds IN or EXISTS subqueries so that each subquery becomes
 * a join on the outer FROM table. handle recurses into both sides of set operations, skips
 * statements already handled, runs a StatementVisitor, and then calls rewriteSubQuery. It passes
 * the FROM table and WHERE clause in one-element arrays that are replaced in place, plus a
 * two-slot array that collects the inner query's end and start expressions. rewriteSubQuery walks
 * compound and negated criteria recursively, and resolveJoinType and refineJoinType may turn a
 * semi join into an inner join when metadata shows a single filterable column on each side.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.List;

/**
 * This handler rewrites the semi-join, which is the subquery in WHERE clause to a regular JOIN
 */
final class SemiJoinRewriter extends ChainedHandler
{
    /**
     * Fixed at construction: LEFT_SEMI for the IN and EXISTS semi/anti-join types, INNER for every
     * other subquery type. Negations switch to LEFT_ANTI only for the recursive call.
     */
    private final JoinType joinType;
    private final SubQueryType subQueryType;
    /**
     * Produces the alias mappings that RewriteUtils.rewrite uses to retarget column references to
     * renamed tables.
     */
    private final AliasFactory aliasFactory = new AliasFactory();

    /**
     * Instance Constructor.
     *
     * @param subQueryType Sub query type
     * @param errors List of errors
     */
    public SemiJoinRewriter(SubQueryType subQueryType, ChainedHandler    chained, List<Exception> errors)
    {
        super(chained, errors);        
        if (subQueryType == SubQueryType.SemiAntiJoinIN || subQueryType == SubQueryType.SemiAntiJoinEXISTS) {
            this.joinType = JoinType.LEFT_SEMI;            
        } else {
            this.joinType = JoinType.INNER;
        }
        this.subQueryType = subQueryType;
    }

    /** {@inheritDoc} */
    @Override
    public void handle(AbstractSourceObject source, SalesforceMetadataProvider context, HandlerContext handlerContext)
            throws Exception {
        
        // Only support for SELECT statement
        if (!(source instanceof AbstractLoadStatement)) {
            return;
        }

        // Visit over the Set operations
        if (source instanceof CompoundStatement) {
            CompoundStatement setOp = (CompoundStatement)source;
            this.handle(setOp.getLeft(), context, handlerContext);
            this.handle(setOp.getRight(), context, handlerContext);
            return;
        }
        
        // Set operations return above without this check; each branch is checked when handle
        // recurses into it.
        if (RewriteUtils.isHandled(source, handlerContext)) {
            return;
        }

        // Visited before this statement's own WHERE clause is rewritten below.
        StatementVisitor visitor = new StatementVisitor(this, errors, context, handlerContext);
        visitor.visit(source);

        // Rewrite the subquery
        SelectStatement statement 		= (SelectStatement)source;
        ExpressionList<FieldExpression> columns 	= statement.getSelectList();
        Expression expr 				= statement.getWhereClause();
        SqlIdentifier sqlIdentifier 	= statement.getFromTable();
        
        // if the fromTable is null
        if (sqlIdentifier == null) {
            // Without a FROM table there is nothing to join to, so the statement is left
            // untouched.
            return;
        } 
        ExpressionList<SqlIdentifier> fromTableList 	= statement.getFromList();
        
        // These one-element arrays act as in/out slots: rewriteSubQuery replaces the FROM table
        // with one carrying the new join, and the WHERE clause with what remains, possibly null.
        SqlIdentifier[] outerTable 	= new SqlIdentifier[] { sqlIdentifier }; 
        Expression[]    outerExpr   = new Expression[]    { expr };

        // Slot 0 receives the inner query's end expression and slot 1 its start expression; both
        // stay null if no IN subquery was rewritten.
        AbstractElement[] boundValue = new AbstractElement[2];
        boundValue[0] = null;
        boundValue[1] = null;
        
        rewriteSubQuery(columns, outerTable, outerExpr, joinType, boundValue, context, handlerContext);
        
        SqlIdentifier from = outerTable[0];
        Expression whereClause = outerExpr[0];
        
        // A reference comparison: only a replaced WHERE clause has its references retargeted to
        // the alias generated from the new FROM table's schema name.
        if (whereClause != statement.getWhereClause()) {
            String schemaName = from.getSchema();
            SqlIdentifier sourceObjectAlias = SqlIdentifier.builderFor(schemaName).build(); 

            whereClause = (Expression)RewriteUtils.rewrite(whereClause, null, aliasFactory.generate(sourceObjectAlias));
        }

        // The rewritten table, now carrying any join, replaces the first FROM entry.
        fromTableList.set(0, from);
        statement.setFromList(fromTableList);
        statement.setWhereClause(whereClause);
                
        // Inner bounds are adopted only where the outer statement sets none, so an outer bound is
        // never overridden.
        if (null == statement.getEndExpr()) {
            statement.setEndExpr(boundValue[0]);
        }
        if (null == statement.getStartExpr()) {
            statement.setStartExpr(boundValue[1]);
        }
    }
    
    /**
     * Downgrades LEFT_SEMI to INNER only when all of these hold: metadata is present, each table
     * has exactly one filterable column, and each field's name equals that column's type name,
     * compared case-insensitively. Every other case returns joinType unchanged; for example, two
     * filterable columns on the left table keep LEFT_SEMI.
     */
    private JoinType refineJoinType(SqlIdentifier leftTable, FieldExpression2 leftField, SqlIdentifier rightTable, FieldExpression2 rightField, SalesforceMetadataProvider metadata, JoinType joinType) {
        if (metadata == null) {
            return joinType;
        }
        
        if (joinType != JoinType.LEFT_SEMI) {
            return joinType;
        }

        // If there is only one column which is filterable, then the join could be changed to regular join            
        ArrayList<ColumnDef> leftCols = lookupColumns(metadata, null, leftTable.getAlias(), leftTable.getValue());
        if (leftCols == null || leftCols.size() != 1) {
            return joinType;
        }

        ArrayList<ColumnDef> rightCols = lookupColumns(metadata, null, rightTable.getAlias(), rightTable.getValue());
        if (rightCols == null || rightCols.size() != 1) {
            return joinType;
        } 
        
        if (Strings.equalsIgnoreCase(leftField.getFieldName(), leftCols.get(0).getTypeName()) && Strings.equalsIgnoreCase(rightField.getFieldName(), rightCols.get(0).getTypeName())) {
            return JoinType.INNER;
        }
        return joinType;
    }
    
    /**
     * Searches a correlation condition for an equality between two fields that lets refineJoinType
     * choose INNER. For a compound criterion, INNER from either side wins; other expressions and
     * non-EQUAL operators keep joinType.
     */
    private JoinType resolveJoinType(AbstractElement expr, SalesforceMetadataProvider metadata, SqlIdentifier leftTable, SqlIdentifier rightTable, JoinType joinType) {
        if (expr instanceof EqualityCondition) {
            EqualityCondition equalExpr = (EqualityCondition)expr;
            if (!(equalExpr.getLeft() instanceof FieldExpression2) || !(equalExpr.getRight() instanceof FieldExpression2)) {
                return joinType;
            }
            if (equalExpr.getOperator() != FilterOperator.EQUAL) {
                return joinType;
            }
            
            FieldExpression2 leftColExpr = (FieldExpression2)equalExpr.getLeft();
            FieldExpression2 rightColExpr = (FieldExpression2)equalExpr.getRight();
            
            // When the left field is qualified by the inner table's schema, the fields are swapped
            // so each is checked against its own table.
            if (leftColExpr.getTable() != null && Strings.equalsIgnoreCase(leftColExpr.getTable().getSchema(), rightTable.getSchema())) {
                return refineJoinType(leftTable, rightColExpr, rightTable, leftColExpr, metadata, joinType);
            }
            return refineJoinType(leftTable, leftColExpr, rightTable, rightColExpr, metadata, joinType);
        }
        
        if (expr instanceof CompoundCriterion) {
            CompoundCriterion compound = (CompoundCriterion)expr;
            
            JoinType newJoinType = resolveJoinType(compound.getLeft(), metadata, leftTable, rightTable, joinType);
            if (newJoinType == JoinType.INNER) {
                return JoinType.INNER;
            }
            
            newJoinType = resolveJoinType(compound.getRight(), metadata, leftTable, rightTable, joinType);
            if (newJoinType == JoinType.INNER) {
                return JoinType.INNER;
            }
        }
        
        return joinType;
    }
    
    /**
     * Returns the filterable columns of a table, or null when listColumns throws. A failure while
     * scanning leaves the list with whatever was collected, which may be empty.
     */
    private ArrayList<ColumnDef> lookupColumns(SalesforceMetadataProvider context, String catName, String schemaName, String tableName) {
        ColumnDef[] columns = null;
        ArrayList<ColumnDef> filterableCols = null;
        try {
            columns = context.listColumns(catName, schemaName, tableName);
            filterableCols = new ArrayList<ColumnDef>();
            for (ColumnDef col : columns) {
                if (col.isFilterable()) {
                    filterableCols.add(col);
                }
            }
        } catch (Exception ex) {
            // Column name is not available
        }
        return filterableCols;
    }
    

    /**
     * Rewrite the subquery to join
     * 
     * @param scalaExpr Scala expression list
     */
    private void rewriteSubQuery(ExpressionList<FieldExpression> scalaExpr, SqlIdentifier[] fromTable, Expression[] whereClause, JoinType joinType, AbstractElement[] boundValue, SalesforceMetadataProvider context, HandlerContext handlerContext) throws Exception {
        // Handles four WHERE shapes: an equality with a subquery on its right, a subquery
        // criterion, a compound criterion and a negation. Any other expression leaves both slots
        // unchanged.
        Expression joinConstraint = whereClause[0];
        if (joinConstraint instanceof EqualityCondition) {
            SqlIdentifier outerTable = fromTable[0];
            AbstractLoadStatement  innerStatement;

            final EqualityCondition equalCondition = (EqualityCondition)joinConstraint;
            // Only IN and CriteriaWithSubQuery rewrite an equality; otherwise the equality stays
            // in the WHERE clause.
            if (equalCondition.getRight() instanceof SubqueryExpr && (subQueryType == SubQueryType.SemiAntiJoinIN || subQueryType == SubQueryType.CriteriaWithSubQuery)) {
                innerStatement                   = ((SubqueryExpr)equalCondition.getRight()).getStatement();

                final SqlIdentifier innerTable    = innerStatement.getFromTable();
                // Throws unless all of these hold: the inner query has no aggregate or GROUP BY,
                // both tables are simple, the inner query is not yet handled, and both compared
                // sides are plain fields. The inner query must also either have no end expression
                // or use an INNER join.
                if (!(!(QueryAnalyzer.containsAggregate(innerStatement.getSelectList()) || innerStatement.getGroupByList().size() > 0) && innerTable.isSimple() && !RewriteUtils.isHandled(innerStatement, HandlerContext.forStatement(handlerContext, innerStatement)) && 
                        outerTable.isSimple() && equalCondition.getLeft() instanceof FieldExpression2 && innerStatement.getSelectList().get(0) instanceof FieldExpression2 
                        && (innerStatement.getEndExpr() == null || (innerStatement.getEndExpr() != null && joinType == JoinType.INNER)))) {
                    throw ErrorFactory.create(new ErrorBuilder.Builder().setCode(0)
                            .setCategory(ErrorCategory.SQL)
                            .setMessage("Normalization is not supported for the SQL statement '{0}'.", new Object[] { innerStatement.toString() })
                            .addProperty("exception.code", "Normalization No Support Exception")
                            .build());
                }
                String newOuterTableName = outerTable.getSchema();
                String newInnerTableName = innerTable.getSchema();
                // Identical schema names would make the two join sides indistinguishable, so they
                // get suffixes; for example, Account and Account become Account1 and Account2.
                if (newOuterTableName.equals(newInnerTableName)) {
                	newOuterTableName = newOuterTableName + "1";
                	newInnerTableName = newInnerTableName + "2";
                }
                
                // Rebuild the outer and inner tables with the new aliases

                SqlIdentifier newInnerTable = SqlIdentifier.builderWithParts(innerTable.getName(), innerTable.getAlias(), innerTable.getValue()).withPart(newInnerTableName).build();
                SqlIdentifier newOuterTable = SqlIdentifier.builderWithParts(outerTable.getName(), outerTable.getAlias(), newOuterTableName).build();
                SqlIdentifier newOuterTableAlias = SqlIdentifier.builderWithParts(newInnerTable.getName(), outerTable.getAlias(), newInnerTableName).build(); 
                
                // The outer field is mapped to the renamed outer table, and the inner query's
                // first selected field is mapped through an alias named after the renamed inner
                // table. The original negation flag is kept.
                EqualityCondition newEqual = new EqualityCondition(RewriteUtils.rewrite(equalCondition.getLeft(), equalCondition, aliasFactory.generate(newOuterTable)), FilterOperator.EQUAL, equalCondition.getNegation(), RewriteUtils.rewrite(innerStatement.getSelectList().get(0), null, aliasFactory.generate(newOuterTableAlias)));

                // The join type is refined for each rewrite, so one IN subquery can become INNER
                // while another stays LEFT_SEMI.
                JoinType resolvedJoinType = refineJoinType(
                        outerTable, 
                        (FieldExpression2)equalCondition.getLeft(), 
                        innerStatement.getFromTable(), 
                        (FieldExpression2)innerStatement.getSelectList().get(0), 
                        context, 
                        joinType);
                
                JoinCondition newJoinCondition = new JoinCondition(resolvedJoinType, newInnerTable, newEqual);
                // Every other property of the outer table is carried over, so only its name part
                // and join change.
                SqlIdentifier resultOuterTable =  SqlIdentifier.builderWithParts(outerTable.getName(), outerTable.getAlias(), outerTable.getValue()).withPart(newOuterTableName)
                        .withJoin(newJoinCondition).withParent(outerTable.getParent()).withNestedQuery(outerTable.getNestedQuery())
                        .withJoinType(outerTable.getJoinType()).withPivot(outerTable.getPivot())
                        .withTvf(outerTable.getTvf()).build();

                fromTable[0] = resultOuterTable;
                // The outer equality is now the join condition, so the WHERE clause becomes the
                // inner query's own filter, retargeted to the inner alias.
                whereClause[0] = (Expression)RewriteUtils.rewrite(innerStatement.getWhereClause(), null, aliasFactory.generate(newOuterTableAlias));
                
                // A later IN rewrite in the same WHERE clause overwrites these bounds.
                boundValue[0] = innerStatement.getEndExpr();                
                boundValue[1] = innerStatement.getStartExpr();
                
                // Select-list entries are replaced only when rewriting produced a new object.
                for (int idx = 0; idx < scalaExpr.size(); idx++) {
                	FieldExpression expr = scalaExpr.get(idx);
                	FieldExpression newExpr = (FieldExpression)RewriteUtils.rewrite(expr, null, aliasFactory.generate(newOuterTable));
                	if (newExpr != expr) {
                		scalaExpr.set(idx, newExpr);
                	}
                }
            }
        }
         else if (joinConstraint instanceof SubQueryCriterion && (subQueryType == SubQueryType.SemiAntiJoinEXISTS || subQueryType == SubQueryType.CriteriaWithSubQuery)) {
            SubQueryCriterion subQueryCriterion = (SubQueryCriterion)joinConstraint;

            final AbstractLoadStatement  statement = subQueryCriterion.getStatement();
            SqlIdentifier outerTable = fromTable[0];
            
        	final ExpressionList<SqlIdentifier> list = new ExpressionList<SqlIdentifier>();
            // Outer and inner tables are listed so that isCorrelated can test the subquery's
            // filter for correlation against them; an uncorrelated subquery is rejected below.
            SqlIdentifier table = SqlIdentifier.builderFor(outerTable.getValue()).withPart(outerTable.getSchema()).build();
        	list.add(table);
            table = SqlIdentifier.builderFor(statement.getFromTable().getValue()).withPart(statement.getFromTable().getSchema()).build();
        	list.add(table);
        	boolean acceptable = RewriteUtils.isCorrelated(statement.getWhereClause(), list);
        	
            if (QueryAnalyzer.containsAggregate(statement.getSelectList()) || statement.getGroupByList().size() != 0 || !statement.getFromTable().isSimple() || RewriteUtils.isHandled(statement, HandlerContext.forStatement(handlerContext, statement)) || !acceptable) {
                throw ErrorFactory.create(new ErrorBuilder.Builder().setCode(0)
                        .setCategory(ErrorCategory.SQL)
                        .setMessage("Normalization is not supported for the SQL statement '{0}'.", new Object[] { statement.toString() })
                        .addProperty("exception.code", "Normalization No Support Exception")
                        .build());
            }
        	
            JoinType resolvedJoinType = resolveJoinType(statement.getWhereClause(), context, outerTable, statement.getFromTable(), joinType);
            // The subquery's WHERE clause becomes the join condition, so nothing of the criterion
            // is left in the outer WHERE clause.
            fromTable[0] = RewriteUtils.rewrite(outerTable, statement.getFromTable(), resolvedJoinType, false, false, statement.getWhereClause());            
            whereClause[0] = null;            
        } else if (joinConstraint instanceof CompoundCriterion) {           
            final CompoundCriterion compound = (CompoundCriterion)joinConstraint;
            final AbstractElement left = compound.getLeft();
            final AbstractElement right = compound.getRight();

            final Expression[] leftWhere = new Expression[]   { (Expression)left };
            final Expression[] rightWhere = new Expression[]   { (Expression)right };

            // Both sides share the FROM slot, so joins from the left and right accumulate on the
            // same outer table, while each side gets its own WHERE slot.
            rewriteSubQuery(scalaExpr, fromTable, leftWhere, joinType, boundValue, context, handlerContext);
            rewriteSubQuery(scalaExpr, fromTable, rightWhere, joinType, boundValue, context, handlerContext);
            
            // When merging, a side reduced to null drops out and two null sides clear the clause.
            // Two untouched sides keep the original object, and anything else rebuilds the
            // criterion with the same connector.
            if (leftWhere[0] != null && rightWhere[0] == null) {
                whereClause[0] = leftWhere[0];
            } else if (rightWhere[0] != null && leftWhere[0] == null) {
                whereClause[0] = rightWhere[0];
            } else if (leftWhere[0] == null) {
                whereClause[0] = null;
            } else if (leftWhere[0] == left && rightWhere[0] == right) {
                // Neither side was rewritten, keep the compound criterion as it is
            } else {
                whereClause[0] = new CompoundCriterion(leftWhere[0], compound.getConnector(), rightWhere[0]);
            }
            
        } else if (joinConstraint instanceof NegatedCriterion && joinType == JoinType.LEFT_SEMI) {
            // A negation under LEFT_SEMI recurses with LEFT_ANTI, so a negated subquery becomes an
            // anti join.
            final NegatedCriterion negation = (NegatedCriterion)joinConstraint;
            final AbstractElement expr = negation.getOperand();
            if (expr instanceof Expression) {
                final Expression[] constraint = new Expression[]   { (Expression)expr };
                rewriteSubQuery(scalaExpr, fromTable, constraint, JoinType.LEFT_ANTI, boundValue, context, handlerContext);
                // If the operand was rewritten, the negation is replaced by the result, which may
                // be null; otherwise the original negation stays.
                if (constraint[0] != expr) {
                    whereClause[0] = constraint[0];
                }
            }
        }        
    }
}
