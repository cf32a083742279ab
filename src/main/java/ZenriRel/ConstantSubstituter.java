/*
 * Rewrites aggregate function calls in SELECT statements that have a count-all column, so that
 * each call's single argument names a concrete column or becomes an empty value expression.
 * shouldRewrite decides whether a statement qualifies and records the root table, the full
 * statement table and the match flag. It then hands off to the base rewriter, which calls
 * rewriteCriteria for column items and rewriteExpression for operands. Each subquery found in
 * either hook is rewritten by a fresh instance that shares only the bind options, so its tables
 * never overwrite the outer statement's state.
 */
package ZenriRel;

/**
 * Rewrites the single argument of function calls in SELECT statements that
 * contain a count-all column, replacing it with a column of the table or
 * with a constant value.
 *
 */
public class ConstantSubstituter extends AbstractRewriter {

    private final BindOptions database;
    /**
     * Full table identifier of the statement, used to resolve column references; set only after
     * shouldRewrite has accepted the statement.
     */
    private SqlIdentifier statementTable = null;
    /**
     * Root of the statement's table, and the default entity for value and literal arguments.
     */
    private SqlIdentifier table = null;
    /**
     * Flag passed to the entity and id-field lookups; it stays false until the last step of
     * shouldRewrite, so the earlier checks run with false.
     */
    private boolean matchFlag = false;
    
    public ConstantSubstituter(BindOptions database) {
        this.database = (BindOptions) database;
    }
    
    @Override
    protected FieldExpression rewriteCriteria(FieldExpression arg) throws Exception {
        // A copyable item is returned unchanged; only a subquery inside it is processed, by a
        // separate rewriter whose boolean result is not used here.
        if (arg instanceof CopyableItemDef) {
            if (arg.getElement() instanceof SubqueryExpr) {
                SubqueryExpr expr = (SubqueryExpr) arg.getElement();
                ConstantSubstituter rewriter = new ConstantSubstituter(this.database);
                rewriter.shouldRewrite(expr.getQuery());
            }
            return arg;
        } else if (arg instanceof AggregateExpression) {
            AggregateExpression function = (AggregateExpression) arg;
            CloneableList<AbstractElement> children = function.getArguments();
            // Only single-argument calls are touched; calls with zero or several arguments fall
            // through and are returned as they are.
            if (children.size() == 1) {
                AbstractElement child = children.get(0);
                if (child instanceof ValueExpression || child instanceof LiteralExpression) {
                    // A value expression that has an operand resolves its own entity; a literal,
                    // or a value without an operand, uses the root table.
                    SqlIdentifier entity = this.table;
                    if (child instanceof ValueExpression) {
                        ValueExpression criteria = (ValueExpression) child;
                        if (criteria.getOperand() != null) {
                            entity = IdentifierResolver.resolveEntity((FieldExpression) child, this.table);
                        }
                    }
                    FieldMetadata field = this.findColumn(entity);
                    // A column reference replaces the argument only when a column is found and is
                    // aggregatable. Otherwise a value expression stays as it was, and a literal is
                    // swapped for an empty value expression.
                    if (field != null && LabelUtil.isAggregatableField(field, true)) {
                        children.clear();
                        children.add(new FieldRef(entity, field.getTypeName()));
                        return this.copyFunction(function, children);
                    } else if (child instanceof ValueExpression) {
                        return arg;
                    } else {
                        children.clear();
                        children.add(new ValueExpression());
                        return this.copyFunction(function, children);
                    }
                } else if (child instanceof FieldRef) {
                    FieldRef ref = (FieldRef) child;
                    SqlIdentifier entity = IdentifierResolver.resolveEntity(ref, this.statementTable);
                    FieldMetadata field = this.findColumn(entity);
                    if (field == null || !LabelUtil.isAggregatableField(field, true)) {
                        DescribeResult md = FieldLabelResolver.describe(database, entity.getValue());
                        String idFieldName = SalesforceQueryBase.findIdFieldName(this.matchFlag, md);
                        if (Strings.equalsNullSafe(idFieldName, ref.getName())) {
                            children.clear();
                            children.add(new ValueExpression());
                        }
                    }
                    return this.copyFunction(function, children);
                }
            }
        }
        return arg;
    }

    @Override
    protected AbstractElement rewriteExpression(AbstractElement operand) throws Exception {
        if (operand instanceof SubqueryExpr) {
            SubqueryExpr expr = (SubqueryExpr) operand;
            ConstantSubstituter rewriter = new ConstantSubstituter(this.database);
            rewriter.shouldRewrite(expr.getQuery());
            return operand;
        }
        return super.rewriteExpression(operand);
    }
    
    /**
     * Rewrites only SELECT statements without nested tables whose columns
     * include a count-all column.
     */
    @Override
    protected boolean shouldRewrite(AbstractSourceObject stmt) throws Exception {
        // Checks run in this order: SELECT only, no nested tables, root table neither special nor
        // built-in, at least one count-all column, and not a table handled by native filtering.
        // Any failed check returns false and nothing is rewritten.
        if (!(stmt instanceof SelectStatement)) return false;
        if (stmt.getTable().hasNested()) return false;
        this.table = this.tableOf(stmt);
        if (IdentifierResolver.isSpecialEntity(this.database, this.table.getValue(), this.matchFlag) 
                || SoapTypes.isBuiltIn(this.table.getValue())) {
            return false;
        }
        CloneableList<FieldExpression> cols = stmt.getColumns();
        boolean hasCountAll = false;
        for (FieldExpression col : cols) {
            if (IdentifierResolver.isCountAll(this.database, stmt.getTable().getRoot(), col)) {
                hasCountAll = true;
                break;
            }
        }
        if (!hasCountAll) return false;
        if (NativeFilterUtil.handlesTable((ConnectionContext) this.database, this.table.getValue())) return false;
        // The statement table and match flag are stored only after every check passes, so the
        // traversal started below sees them.
        this.statementTable = stmt.getTable();
        this.matchFlag = SalesforceQueryBase.stripCustomSuffix(this.database);
        return super.shouldRewrite(stmt);
    }
    
    /**
     * Builds a new aggregate that keeps the original name, alias, DISTINCT flag and column context
     * around the given argument list.
     */
    private AggregateExpression copyFunction(AggregateExpression function, CloneableList<AbstractElement> children) {
        AggregateExpression func = new AggregateExpression(function.getName(), function.getAlias(), children, function.isDistinct(), function.getColumnContext());
        return func;
    }
    
    private SqlIdentifier tableOf(AbstractSourceObject stmt) {
        SqlIdentifier identifier = stmt.getTable();
        return identifier.getRoot();
    }

    /**
     * Returns the first filterable field in describe order. When no field is filterable it looks
     * up the id field instead, and returns null if that lookup throws ApiException3.
     */
    private FieldMetadata findColumn(SqlIdentifier entity) throws ApiException3 {
        DescribeResult md = FieldLabelResolver.describe(this.database, entity.getValue());
        for (FieldMetadata c : md.getFields()) {
            if (c.isFilterable()) return c;
        }
        try {
            return md.getField(SalesforceQueryBase.findIdFieldName(this.matchFlag, md));
        } catch (ApiException3 x) {
            return null;
        }
    }
}
