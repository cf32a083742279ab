package ZenriRel;

// Walks a parsed statement clause by clause; subclasses override the hooks to replace (or drop, with null) parts of the tree.
public abstract class AbstractRewriter
{
    protected ClauseType mode = ClauseType.None;
    protected SelectStatement builder;
    protected ParameterList parameters;
    private boolean modified;

    public boolean rewrite(ParsedStatement command) throws Exception
    {
        if (command == null || command.getStatement() == null)
            return false;
        if (command instanceof SelectQuery)
            return handleSelect((SelectQuery) command);
        return shouldRewrite(command.getStatement());
    }

    public boolean handleSelect(SelectQuery query) throws Exception
    {
        return rewriteQuery(query);
    }

    public boolean rewriteQuery(ParsedStatement query) throws Exception
    {
        return query != null && query.getStatement() != null && shouldRewrite(query.getStatement());
    }

    protected boolean shouldRewrite(ParsedStatement query) throws Exception
    {
        return rewriteQuery(query);
    }

    protected boolean shouldRewrite(AbstractSourceObject stmt) throws Exception
    {
        return rewriteStatement(stmt);
    }

    protected boolean rewriteSelectBody(AbstractSourceObject stmt) throws Exception
    {
        return stmt instanceof SelectStatement && rewriteStatement(stmt);
    }

    protected boolean rewriteStatement(AbstractSourceObject stmt) throws Exception
    {
        if (stmt == null)
            return false;
        SelectStatement outerBuilder = this.builder;
        ClauseType outerMode = this.mode;
        boolean outerModified = this.modified;
        this.modified = false;
        try
        {
            if (stmt instanceof SelectStatement)
                rewriteSelect((SelectStatement) stmt);
            else
                rewriteOther(stmt);
            return this.modified;
        }
        finally
        {
            this.modified |= outerModified;
            this.builder = outerBuilder;
            this.mode = outerMode;
        }
    }

    protected void collectTables(AbstractSourceObject stmt) throws Exception
    {
        if (stmt instanceof SelectStatement)
        {
            CloneableList<SqlIdentifier> tables = ((SelectStatement) stmt).fromTables;
            for (int i = 0; i < tables.size(); i++)
                tables.set(i, replaced(tables.get(i), rewriteSource(tables.get(i))));
        }
        else if (stmt != null && stmt.getTable() != null)
        {
            stmt.setTable(replaced(stmt.getTable(), rewriteSource(stmt.getTable())));
        }
    }

    private void rewriteSelect(SelectStatement select) throws Exception
    {
        this.builder = select;
        this.mode = ClauseType.Join;
        collectTables(select);
        for (int i = 0; i < select.joinConditions.size(); i++)
        {
            Expression condition = select.joinConditions.get(i);
            if (condition != null)
                select.joinConditions.set(i, replaced(condition, rewriteClause(condition)));
        }

        this.mode = ClauseType.SelectListItem;
        rewriteColumns(select.columns);

        this.mode = ClauseType.Where;
        if (select.whereClause != null)
            select.whereClause = replaced(select.whereClause, rewriteClause(select.whereClause));

        this.mode = ClauseType.Grouping;
        if (select.groupBy != null)
        {
            for (int i = select.groupBy.size() - 1; i >= 0; i--)
            {
                AbstractElement item = select.groupBy.get(i);
                AbstractElement result = replaced(item, rewriteNode(item));
                if (result == null)
                    select.groupBy.remove(i);
                else
                    select.groupBy.set(i, result);
            }
        }

        this.mode = ClauseType.Having;
        if (select.having != null)
            select.having = replaced(select.having, rewriteClause(select.having));

        this.mode = ClauseType.OrderBy;
        if (select.orderBy != null)
        {
            for (int i = select.orderBy.size() - 1; i >= 0; i--)
            {
                Junction item = select.orderBy.get(i);
                Junction result = replaced(item, rewriteOrder(item));
                if (result == null)
                    select.orderBy.remove(i);
                else
                    select.orderBy.set(i, result);
            }
        }

        this.mode = ClauseType.Limit;
        if (select.getEndExpr() != null)
            select.setEndExpr(replaced(select.getEndExpr(), filterRecord(select.getEndExpr())));

        this.mode = ClauseType.Offset;
        if (select.getStartExpr() != null)
            select.setStartExpr(replaced(select.getStartExpr(), filterRecord(select.getStartExpr())));
    }

    private void rewriteOther(AbstractSourceObject stmt) throws Exception
    {
        this.mode = ClauseType.Join;
        collectTables(stmt);
        this.mode = ClauseType.SelectListItem;
        CloneableList<FieldExpression> columns = stmt.newColumnList();
        if (rewriteColumns(columns))
            stmt.setColumns(columns);
        this.mode = ClauseType.Where;
        Expression where = stmt.getWhereClause();
        if (where != null)
        {
            Expression result = replaced(where, rewriteClause(where));
            if (result != where)
                stmt.setWhereClause(result);
        }
    }

    private boolean rewriteColumns(CloneableList<FieldExpression> columns) throws Exception
    {
        boolean changed = false;
        for (int i = columns.size() - 1; i >= 0; i--)
        {
            FieldExpression column = columns.get(i);
            FieldExpression result = replaced(column, rewriteField(column));
            if (result == null)
                columns.remove(i);
            else
                columns.set(i, result);
            changed |= result != column;
        }
        return changed;
    }

    private SqlIdentifier rewriteSource(SqlIdentifier table) throws Exception
    {
        if (table == null)
            return null;
        SqlIdentifier id = rewriteIdentifier(table);
        ExpressionBuilder root = rewriteTable((ExpressionBuilder) id);
        if (root instanceof SqlIdentifier)
            id = (SqlIdentifier) root;
        if (id.hasSubQuery())
        {
            JoinCondition join = rewriteTable(id.getSubQuery());
            if (join != id.getSubQuery())
                id = SqlIdentifier.copyBuilder(id).setSubQuery(join).build();
        }
        return id;
    }

    private Expression rewriteClause(Expression condition) throws Exception
    {
        Expression result = transform(condition);
        if (result != null)
            result = rewrite(result);
        if (result != null)
            result = filterGroup(result);
        if (result != null)
            result = rewriteCondition(result);
        return result;
    }

    private FieldExpression rewriteField(FieldExpression field) throws Exception
    {
        FieldExpression result = shortenColumn(field);
        if (result != null)
            result = rewriteCriteria(result);
        if (result != null)
            result = filterExpression(result);
        if (result != null)
            result = rewriteExpression(result);
        return result;
    }

    protected Expression transform(Expression exp) throws Exception
    {
        return exp;
    }

    protected Expression rewrite(Expression exp) throws Exception
    {
        return exp;
    }

    protected Expression filterGroup(Expression expression) throws Exception
    {
        return expression;
    }

    protected Expression rewriteCondition(Expression node) throws Exception
    {
        if (node instanceof CompoundCriterion)
        {
            CompoundCriterion compound = (CompoundCriterion) node;
            AbstractElement left = rewriteNode(compound.getLeft());
            AbstractElement right = rewriteNode(compound.getRight());
            if (left == compound.getLeft() && right == compound.getRight())
                return node;
            if (left == null)
                return right;
            if (right == null)
                return left;
            return new CompoundCriterion(left, compound.getOperator(), right);
        }
        if (node instanceof EqualityCondition)
        {
            EqualityCondition condition = (EqualityCondition) node;
            AbstractElement left = rewriteNode(condition.getLeft());
            AbstractElement right = rewriteNode(condition.getRight());
            if (left == condition.getLeft() && right == condition.getRight())
                return node;
            if ((left == null) != (condition.getLeft() == null) || (right == null) != (condition.getRight() == null))
                return null;
            return new EqualityCondition(left, condition.getOperator(), condition.getCustomOperator(), right);
        }
        return node;
    }

    protected AbstractElement filterNode(AbstractElement node) throws Exception
    {
        if (node == null || node instanceof FieldExpression)
            return node;
        Expression result = filterGroup(node);
        return result == null ? null : result instanceof AbstractElement ? (AbstractElement) result : node;
    }

    protected AbstractElement filterRecord(AbstractElement value) throws Exception
    {
        return rewriteNode(value);
    }

    protected AbstractElement rewriteNode(AbstractElement element) throws Exception
    {
        if (element == null)
            return null;
        if (element instanceof FieldExpression)
            return rewriteField((FieldExpression) element);
        if (element instanceof CompoundCriterion || element instanceof EqualityCondition)
        {
            Expression result = rewriteCondition(element);
            return result == null ? null : result instanceof AbstractElement ? (AbstractElement) result : element;
        }
        return rewriteExpression(element);
    }

    protected AbstractElement rewriteExpression(AbstractElement operand) throws Exception
    {
        if (operand instanceof FieldExpression)
            return rewriteExpression((FieldExpression) operand);
        if (operand instanceof SubqueryExpr)
            rewriteStatement(((SubqueryExpr) operand).getQuery());
        return operand;
    }

    protected FieldExpression rewriteExpression(FieldExpression expression) throws Exception
    {
        if (expression instanceof AggregateExpression)
        {
            CloneableList<AbstractElement> arguments = ((AggregateExpression) expression).getArguments();
            for (int i = 0; i < arguments.size(); i++)
                arguments.set(i, replaced(arguments.get(i), rewriteNode(arguments.get(i))));
        }
        else
        {
            AbstractElement element = expression.getElement();
            if (element instanceof SubqueryExpr)
                rewriteStatement(((SubqueryExpr) element).getQuery());
        }
        return expression;
    }

    protected FieldExpression rewriteCriteria(FieldExpression arg) throws Exception
    {
        return arg;
    }

    protected FieldExpression filterExpression(FieldExpression field) throws Exception
    {
        return field;
    }

    protected FieldExpression shortenColumn(FieldExpression column) throws Exception
    {
        return column;
    }

    protected Junction rewriteOrder(Junction order) throws Exception
    {
        AbstractElement node = rewriteNode(order.getNode());
        if (node == order.getNode())
            return order;
        return node == null ? null : new Junction(node, order.getDirection(), order.isNullsSpecified(), order.isNullsFirst());
    }

    protected SqlIdentifier rewriteIdentifier(SqlIdentifier identifier) throws Exception
    {
        if (identifier != null && identifier.hasNested())
            rewriteStatement(identifier.getNestedQuery());
        return identifier;
    }

    protected ExpressionBuilder rewriteTable(ExpressionBuilder table) throws Exception
    {
        return table;
    }

    protected JoinCondition rewriteTable(JoinCondition join) throws Exception
    {
        if (join == null || join.getCondition() == null)
            return join;
        Expression condition = rewriteClause(join.getCondition());
        if (condition == join.getCondition())
            return join;
        return new JoinCondition(join.getType(), join.getSource(), condition, join.getModifier(), join.getOptions());
    }

    private <T> T replaced(T original, T result)
    {
        if (result != original)
            this.modified = true;
        return result;
    }
}
