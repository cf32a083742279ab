/*
 * Rewrites SELECT filters so that an IS test against the shared empty literal, on a column whose
 * data type code is 16, becomes an EQUAL test against the none literal. handleSelect sets
 * currentTable to the root table, caches its column metadata and runs the inherited body rewrite,
 * which calls back into rewriteTable and rewriteCondition. The table overrides fetch metadata for
 * each further table only when it is not already cached. Conditions that do not match fall through
 * to the base rewriter.
 */
package ZenriRel;

// 型コード16の列に対する「IS 空値」の条件を「= なし値」の条件に変換する
public class ConditionRewriter extends AbstractRewriter {
    private final ConnectionContext connection;
    private final LabelCache typeCache = new LabelCache();
    /**
     * Set only by handleSelect. rewriteCondition qualifies column table names with it, so it must
     * be set before any condition is rewritten.
     */
    private ExpressionBuilder currentTable;

    public ConditionRewriter(ConnectionHolder connection) {
        this.connection = (ConnectionContext)connection;
    }

    @Override
    protected Expression rewriteCondition(Expression expr)  throws Exception {
        if (expr instanceof EqualityCondition) {
            EqualityCondition cond = (EqualityCondition)expr;
            if (cond.getLeft() instanceof FieldRef && cond.getOperator() == FilterOperator.IS) {
                // Uses reference equality, so only the exact instance returned by getEmpty
                // matches; a separately built literal of equal value is left alone.
                if (cond.getRight() instanceof LiteralExpression && cond.getRight() == LiteralExpression.getEmpty()) {
                    FieldRef field = (FieldRef) ((EqualityCondition) expr).getLeft();
                    String tableName = StringUtils.qualifyName(field.getTableName(), currentTable.getValue());
                    if (typeCache.lookup(tableName).resolve(field.getColumnName()).getDataType() == 16) {
                        return new EqualityCondition(field, FilterOperator.EQUAL, LiteralExpression.getNone());
                    }
                }
            }
        }

        return super.rewriteCondition(expr);
    }

    @Override
    protected JoinCondition rewriteTable(JoinCondition tableRef) throws Exception {
        // Registers the join source's metadata before the base class walks the join, so lookups
        // for its columns can find it.
        rewriteTable(tableRef.getSource());
        return super.rewriteTable(tableRef);
    }

    @Override
    protected ExpressionBuilder rewriteTable(ExpressionBuilder table) throws Exception {
        if (!typeCache.contains(table)) {
            typeCache.put(table, FieldLabelResolver.getTable(connection, table.getValue()));
        }

        return super.rewriteTable(table);
    }

    @Override
    public boolean handleSelect(SelectQuery query) throws Exception {
        if (query.getType() == StatementType.SELECT) {
            if (!query.getStatement().getTable().hasNested()) {
                currentTable = query.getStatement().getTable().getRoot();
                typeCache.put(currentTable, FieldLabelResolver.getTable(connection, currentTable.getValue()));
                return rewriteSelectBody(query.getStatement());
            }
        }

        // Statements that are not SELECTs, or whose table has nested parts, are left unrewritten
        // and report false.
        return false;
    }
}
