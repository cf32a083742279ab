/*
 * Decides how much of a request's SQL the connected source can run itself, returning a
 * PushdownPlan marked Complete, Partial or None. setContext stores the connection and loads
 * boolean capability flags. The createStatement entry points then call process under the instance
 * lock. process resets the per-request state (result, items, values, clauses, inSubqueries) and
 * dispatches to checkStatement or checkOther. checkStatement walks each clause through overridable
 * check methods that mostly return a flag; failures change the completeness and record the
 * offending parts through addClause and addResult. For WHERE it also collects IN conditions, and
 * tryRewrite may probe the source with a one-row query, storing a RestrictedIn hint in values.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class  SqlCapabilityChecker implements   StatementFactory2 {

    /**
     * Possible values of sqlCapability: PARTIAL makes any WHERE clause partial, and NO_FORMULA
     * makes equality conditions be checked operand by operand.
     */
    public static String FULL = "Full";
    public static String PARTIAL = "Partial";
    public static String NO_FORMULA = "NoFormula";
    /**
     * Identity placeholders; whereMarker is the item put in the Where clause list under PARTIAL
     * when no real item was recorded.
     */
    public static Object whereMarker = new Object();
    public static Object noMarker = new Object();

    /**
     * Aggregate flags set by loadCapabilities; each gates one function name in checkExpression.
     */
    protected boolean countEnabled;
    protected boolean avgEnabled;
    protected boolean maxEnabled;
    protected boolean minEnabled;
    protected boolean sumEnabled;
    protected boolean countDistinctEnabled;
    protected boolean stdevEnabled;
    protected boolean stdevpEnabled;
    protected boolean varEnabled;
    protected boolean varpEnabled;

    protected boolean leftJoins;
    protected boolean rightJoins;
    protected boolean fullJoins;
    protected boolean innerJoins;
    protected boolean crossJoins;
    protected boolean naturalJoins;
    protected boolean commaJoins;
    protected boolean subqueries;
    protected boolean having;
    protected boolean orderBy;
    protected boolean groupBy;
    protected boolean distinct;
    protected boolean limit;
    protected boolean offset;
    protected boolean nestedTables;
    protected boolean union;
    protected boolean cte;
    /**
     * Read from the connection property in loadCapabilities, defaulting to PARTIAL.
     */
    protected String sqlCapability;

    protected ProviderApi connection;
    protected RequestInfo command;
    protected Statement2 bulkStatement;

    /**
     * Replaced by process for each request; the check methods change its completeness and return
     * this same object.
     */
    private PushdownPlan result;
    /**
     * Created lazily by addResult, so it stays null when nothing unsupported was recorded.
     */
    protected List<Object> items;
    /**
     * Maps a collected condition to its RestrictedIn hint; created lazily by putValue, so it can
     * be null.
     */
    protected Hashtable<Object, Object> values;
    /**
     * Maps each failing clause type to the items recorded for it; a key with an empty list still
     * marks the type as failing.
     */
    protected Hashtable<ClauseType, List<Object>> clauses = new Hashtable<ClauseType, List<Object>>();
    /**
     * IN conditions found by collectSubqueries; cleared at the start of every process call.
     */
    protected final ArrayList<EqualityCondition> inSubqueries = new ArrayList<EqualityCondition>();

    /**
     * Wraps the command with the current connection so it follows the same locked path as a bulk
     * statement.
     */
    @Override
    public QueryContext2 createStatement(RequestInfo command) throws Exception {        
        return this.createBulkStatement(new CacheAware(this.connection, command));
    }

    @Override
    public QueryContext2 createBulkStatement(Statement2 statement) throws Exception {
        // The fields below are scratch state for one request, so concurrent checks on one instance
        // would overwrite each other without this lock.
        synchronized (this) {
                    this.bulkStatement = statement;
                    this.command = statement.getRequest();

                    QueryContext2 rv;

                    // Field labels from the context are resolved in the request first, and process
                    // then stores that resolved request in this.command.
                    if (this.connection instanceof ConnectionContext) {
                        ConnectionContext ctx = (ConnectionContext)this.connection;
                        rv = this.process(FieldLabelResolver.resolveLabels(this.command, ctx.getFieldLabels()));
                    } else {
                        rv = this.process(this.command);
                    }

                    return rv;
                }
    }

    @Override
    public QueryContext2 createQueryStatement(RequestInfo command) throws Exception {
        QueryContext2 rv;
        // A request with neither a change statement nor an other statement is returned as None
        // without being checked; only those two kinds go through process.
        if(command.getQuery().getChangeStatement() == null && command.getQuery().getOtherStatement() == null) {

            rv = new PushdownPlan(Completeness.None);
        } else {


            synchronized (this) {
                this.command = command;
                rv = this.process(this.command);
            }
        }
        return rv;
    }

    /**
     * Must run before any check, since the flags are loaded here; without it every capability flag
     * is false.
     */
    @Override
    public void setContext(ProviderApi connection) {
        this.connection = connection;
        this.loadCapabilities();
    }

    public Hashtable<Object, Object> getValues() {
        return this.values;
    }

    /**
     * A source list on the update, or a select-list item that is a subquery, gives Partial;
     * otherwise the update is marked None.
     */
    protected QueryContext2 checkUpdate(UpdateStatement current) {
        if (!this.isEmptyList(current.getFromTables())) {
            this.result.setCompleteness(Completeness.Partial);
            return this.result;
        } else if (!this.isSupportedSelectList(current.newColumnList())) {
            this.result.setCompleteness(Completeness.Partial);
            return this.result;
        } else {
            this.result.setCompleteness(Completeness.None);
            return this.result;
        }
    }

    protected boolean isEmptyList(CloneableList<? extends ExpressionBuilder> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Skips every field until one wraps a SubqueryExpr over a plain SelectStatement that is not a
     * CompositeQuery; that field gives false, and an empty list gives true.
     */
    protected boolean isSupportedSelectList(CloneableList<? extends FieldExpression> fields) {
        Iterator iterator = fields.iterator();

        FieldExpression field;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            field = (FieldExpression)iterator.next();
        } while(!(field.getExpression() instanceof SubqueryExpr) || !(((SubqueryExpr)field.getExpression()).getQuery() instanceof SelectStatement) || ((SubqueryExpr)field.getExpression()).getQuery() instanceof CompositeQuery);

        return false;
    }

    /**
     * Overridable default: change and other statements are never pushed down.
     */
    protected QueryContext2 checkOther(AbstractSourceObject describe) {
        this.result.setCompleteness(Completeness.None);
        return this.result;
    }

    /**
     * Each failing check overwrites the completeness, so the value set by the last failing check
     * is the one returned, and the clause and item records build up across all checks.
     */
    protected QueryContext2 checkStatement(AbstractLoadStatement statement) {
        if (statement instanceof CompoundStatement) {
            CompoundStatement compoundcriterion = (CompoundStatement)statement;
            // The results for the two sides are not used; only the check on the compound statement
            // as a whole changes completeness.
            this.checkUnion(compoundcriterion.getLeft());
            this.checkUnion(compoundcriterion.getRight());
            if (!this.checkUnion(compoundcriterion)) {
                this.result.setCompleteness(Completeness.None);
                // Passing null creates an empty list under Union, marking the clause type without
                // adding an item.
                this.addClause(null, ClauseType.Union);
            }
        } else if (statement instanceof CompositeQuery) {
            this.result.setCompleteness(Completeness.None);
            this.addClause(null, ClauseType.None);
        }
        FunctionCatalog junction = null;
        if (this.connection != null) {
            // A catalog is fetched only for a ConnectionContext and a SelectStatement; a null
            // catalog makes isAggregateUnsupported report the aggregate as supported.
            junction = this.connection instanceof ConnectionContext && statement instanceof SelectStatement ? ((ConnectionContext) this.connection).getFunctionMap((SelectStatement) statement) : null;
        }
        Iterator iterator = statement.getSelectItems().iterator();

        FieldExpression field;
        while(iterator.hasNext()) {
            field = (FieldExpression)iterator.next();
            if (!this.checkExpression(field, junction)) {
                this.result.setCompleteness(Completeness.Partial);
                this.addClause(field, ClauseType.SelectListItem);
            }
        }

        if (statement instanceof SelectStatement) {
            iterator = ((SelectStatement)statement).getTables().iterator();

            while(iterator.hasNext()) {
                ExpressionBuilder table1 = (ExpressionBuilder) iterator.next();
                if (!this.checkTable(table1)) {
                    this.result.setCompleteness(Completeness.None);
                    this.addClause(table1, ClauseType.SubSelect);
                }
            }
        } else if (!this.checkTable(statement.getTable())) {
            this.result.setCompleteness(Completeness.None);
            this.addClause(statement.getTable(), ClauseType.SubSelect);
        }

        ExpressionList from = statement.getJoinConditions();
        JoinCondition tableRef;
        if (from != null) {
            Iterator joinIterator = from.iterator();

            while(joinIterator.hasNext()) {
                tableRef = (JoinCondition)joinIterator.next();
                if (!this.checkJoin(tableRef, junction)) {
                    this.result.setCompleteness(Completeness.None);
                    this.addClause(tableRef, ClauseType.Join);
                }
            }
        }

        ExpressionList joins;
        if (statement instanceof SelectStatement) {
            joins = ((SelectStatement)statement).getFromList();
            // A comma-separated source list with two or more entries needs checkSelect, which by
            // default depends only on commaJoins.
            if (joins != null && joins.size() > 1 && !this.checkSelect((SelectStatement)statement, junction)) {
                this.result.setCompleteness(Completeness.None);
                this.addClause(joins, ClauseType.Join);
            }
        }

        if (statement.getWhere() != null) {
            // Under PARTIAL any WHERE makes the result Partial whatever the check says;
            // checkCondition still runs so that unsupported subqueries get recorded through
            // addResult.
            if (Strings.isEqual(PARTIAL, this.sqlCapability)) {
                this.result.setCompleteness(Completeness.Partial);
                this.checkCondition(statement.getWhere(), junction);
                // whereMarker is added only when no Where list exists yet, so the list is never
                // empty under PARTIAL.
                if (!this.clauses.containsKey(ClauseType.Where)) {
                    this.addClause(whereMarker, ClauseType.Where);
                }
            } else if (!this.checkCondition(statement.getWhere(), junction)) {
                this.result.setCompleteness(Completeness.Partial);
                this.addClause(null, ClauseType.Where);
            }

            // Needs a connection because tryRewrite describes the table and sends a probe query
            // through it.
            if (this.connection != null) {
                this.collectSubqueries(statement.getWhere());

                for(int i = 0; i < this.inSubqueries.size(); ++i) {
                    EqualityCondition condition = this.inSubqueries.get(i);
                    ExpressionBuilder table = ((FieldExpression2)condition.getLeft()).getTable();
                    // An unqualified column is taken to belong to the statement's main table.
                    if (table == null) {
                        table = statement.getTable();
                    }

                    // A failed probe leaves no value for this condition; the other collected
                    // conditions are still tried.
                    try {
                        Object resolved = this.tryRewrite(condition, table, condition.getColumnName());
                        if (resolved != null) {
                            this.putValue(condition, resolved);
                        }
                    } catch (ApiException3 ignored) {
                    }
                }
            }
        }

        // An unsupported DISTINCT lowers the result to Partial without recording any clause.
        if (statement.isDistinct() && !this.checkDistinct(statement)) {
            this.result.setCompleteness(Completeness.Partial);
        }

        if (statement.getGroupBy() != null) {
            iterator = statement.getGroupBy().iterator();

            while(iterator.hasNext()) {
                Expression grouping = (Expression) iterator.next();
                if (!this.checkGrouping(grouping, junction)) {
                    this.result.setCompleteness(Completeness.Partial);
                    this.addClause(grouping, ClauseType.Grouping);
                }
            }
        }

        if (statement instanceof SelectStatement && ((SelectStatement)statement).getHaving() != null && !this.checkOptional(((SelectStatement)statement).getHaving(), junction)) {
            this.result.setCompleteness(Completeness.Partial);
            this.addClause(null, ClauseType.Having);
        }

        if (statement.getOrderBy() != null) {
            iterator = statement.getOrderBy().iterator();

            while(iterator.hasNext()) {
                Junction item = (Junction) iterator.next();
                if (!this.checkOrderBy(item, junction)) {
                    this.result.setCompleteness(Completeness.Partial);
                    this.addClause(item, ClauseType.OrderBy);
                }
            }
        }

        if (statement.getLimit() != null && !this.checkLimit(statement.getLimit())) {
            this.result.setCompleteness(Completeness.Partial);
            this.addClause(statement.getLimit(), ClauseType.Limit);
        }

        // Only a literal offset that reads as a positive int is checked, so OFFSET 0 or a
        // non-literal offset never changes the result; OFFSET 20 with the offset flag off gives
        // Partial.
        if (statement.getOffset() != null) {
            Expression off = statement.getOffset();
            int offsetValue = 0;
            if (ExpressionUtils.isLiteral((AbstractElement) off)) {
                Value offVal = off.getNode();

                try {
                    offsetValue = offVal.asInt(-1);
                } catch (Exception e) {
                }
            }

            if (offsetValue > 0 && !this.checkOffset(off)) {
                this.result.setCompleteness(Completeness.Partial);
                this.addClause(statement.getOffset(), ClauseType.Offset);
            }
        }

        // Hook for subclasses, run before items and clauses are attached.
        this.checkStatementEnd(statement);
        // Items and clauses are attached only when something failed; values are attached every
        // time, even when null.
        if (this.result.getCompleteness() == Completeness.Partial || this.result.getCompleteness() == Completeness.None) {
            this.result.setItems(this.items);
            this.result.setClauses(this.clauses);
        }

        this.result.setValues(this.values);
        return this.result;
    }

    /**
     * Join types not listed fall to default and are refused.
     */
    protected boolean checkJoin(JoinCondition ref, FunctionCatalog current) {
        switch(ref.getJoinType()) {
            case LEFT:
                return this.leftJoins;
            case RIGHT:
                return this.rightJoins;
            case FULL:
                return this.fullJoins;
            case INNER:
                return this.innerJoins;
            case CROSS:
                return this.crossJoins;
            case NATURAL:
                return this.naturalJoins;
            case COMMA:
                return this.commaJoins;
            default:
                return false;
        }
    }

    protected boolean checkSelect(SelectStatement statement, FunctionCatalog current) {
        return this.commaJoins;
    }

    /**
     * Non-aggregates: CopyableItemDef depends on subqueries, a plain column is accepted,
     * NullSource needs the context property, and everything else is refused. Aggregates pass their
     * name gate and the catalog check, then have their nested aggregate arguments checked
     * recursively; for example SUM(COUNT(x)) with count disabled gives false.
     */
    protected boolean checkExpression(FieldExpression expression, FunctionCatalog current) {
        if (!(expression instanceof AggregateExpression)) {
            if (expression instanceof CopyableItemDef) {
                return this.subqueries;
            } else if (expression instanceof FieldExpression2) {
                return true;
            } else if (expression instanceof NullSource) {
                if (this.connection instanceof ConnectionContext) {
                    return ((ConnectionContext)this.connection).getBoolean(ConnectionProperty.SourceResolvesConstantColumns, false);
                } else {
                    return false;
                }
            } else {
                return !(expression instanceof SourcedExpression) && !(expression instanceof EqualityMarker) ? false : false;
            }
        } else {
            String name = expression.getName();
            // COUNT_BIG is gated by the same flag as COUNT.
            if (!this.countEnabled && (Strings.isEqual("COUNT", name) || Strings.isEqual("COUNT_BIG", name))) {
                return false;
            } else if (!this.avgEnabled && Strings.isEqual("AVG", name)) {
                return false;
            } else if (!this.maxEnabled && Strings.isEqual("MAX", name)) {
                return false;
            } else if (!this.minEnabled && Strings.isEqual("MIN", name)) {
                return false;
            } else if (!this.sumEnabled && Strings.isEqual("SUM", name)) {
                return false;
            } else if (!this.countDistinctEnabled && Strings.isEqual("COUNT_DISTINCT", name)) {
                return false;
            } else if (!this.stdevEnabled && Strings.isEqual("STDEV", name)) {
                return false;
            } else if (!this.stdevpEnabled && Strings.isEqual("STDEVP", name)) {
                return false;
            } else if (!this.varEnabled && Strings.isEqual("VAR", name)) {
                return false;
            } else if (!this.varpEnabled && Strings.isEqual("VARP", name)) {
                return false;
            } else if (this.connection != null && this.isAggregateUnsupported(expression, current)) {
                return false;
            } else {
                Iterator iterator = ((AggregateExpression)expression).getArguments().iterator();

                Expression expr;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    expr = (Expression)iterator.next();
                } while(!(expr instanceof AggregateExpression) || this.checkExpression((Expression2)expr, current));

                return false;
            }
        }
    }

    /**
     * Refuses a null, a nested table without nestedtables support, a derived table, a table
     * function and any name SoapTypes.isBuiltIn matches.
     */
    protected boolean checkTable(ExpressionBuilder table) {
        if (table == null) {
            return false;
        } else if (!this.nestedTables && table.isNested()) {
            return false;
        } else if (table.isDerived()) {
            return false;
        } else if (table.isTableFunction()) {
            return false;
        } else if (SoapTypes.isBuiltIn(table.getValue())) {
            return false;
        } else {
            return true;
        }
    }

    protected boolean checkCondition(Expression criteria, FunctionCatalog current) {
        if (criteria instanceof CompoundCriterionMarker) {
            CompoundCriterionMarker node = (CompoundCriterionMarker)criteria;
            // Both sides are evaluated before combining, with no short-circuit, so each side still
            // records its unsupported parts.
            boolean leftOk = this.checkCondition(node.getLeft(), current);
            boolean rightOk = this.checkCondition(node.getRight(), current);
            return leftOk && rightOk ? true : false;
        } else if (criteria instanceof UnaryMarker) {
            UnaryMarker func = (UnaryMarker)criteria;
            return this.checkCondition(func.getOperand(), current);
        } else if (criteria instanceof SubqueryExpr) {
            return this.subqueries;
        } else if (criteria instanceof CriteriaNode) {
            // Refused, and its wrapped item recorded, when subqueries are off or its table is
            // nested without nestedtables support.
            if (!this.subqueries || !this.nestedTables && ((CriteriaNode)criteria).getWrapped().getTable().isNested()) {
                this.addResult((Object) ((CriteriaNode)criteria).getWrapped());
                return false;
            } else {
                return true;
            }
        } else if (!(criteria instanceof EqualityCondition) || !Strings.isEqual(NO_FORMULA, this.sqlCapability) && this.subqueries) {
            return true;
        } else {
            EqualityCondition condition = (EqualityCondition)criteria;
            FilterOperator operator = condition.getOperator();
            // IS DISTINCT FROM and its negation are always refused; other operators need both
            // operands to pass.
            if (operator != FilterOperator.DISTINCT_FROM && operator != FilterOperator.NOT_DISTINCT_FROM) {
                boolean leftOk = this.checkOperand(condition.getLeft(), current);
                boolean rightOk = this.checkOperand(condition.getRight(), current);
                return leftOk && rightOk ? true : false;
            } else {
                return false;
            }
        }
    }

    /**
     * Under NO_FORMULA an aggregate operand is refused if the catalog rejects it, or else at the
     * first argument checkCondition refuses; a subquery operand follows the subqueries flag and is
     * recorded when refused; all else passes.
     */
    protected boolean checkOperand(Expression operand, FunctionCatalog current) {
        if (operand instanceof AggregateExpression && Strings.isEqual(NO_FORMULA, this.sqlCapability)) {
            AggregateExpression aggOperand = (AggregateExpression)operand;
            if (this.connection == null || !this.isAggregateUnsupported(aggOperand, current)) {
                Iterator iterator = aggOperand.getArguments().iterator();

                Expression expr;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    expr = (Expression)iterator.next();
                } while(!(operand instanceof AggregateExpression) || this.checkCondition(expr, current));

                return false;
            } else {
                return false;
            }
        } else {
            if (operand instanceof SubqueryExpr) {
                if (!this.subqueries) {
                    this.addResult((Object) operand);
                }

                return this.subqueries;
            } else {
                return true;
            }
        }
    }

    /**
     * Walks compound and unary nodes and keeps equality conditions on a plain column that are
     * either IN with a value list on the right or a CriteriaNode.
     */
    protected void collectSubqueries(Expression criteria) {
        if (criteria instanceof CompoundCriterionMarker) {
            CompoundCriterionMarker node = (CompoundCriterionMarker)criteria;
            this.collectSubqueries(node.getLeft());
            this.collectSubqueries(node.getRight());
        } else if (criteria instanceof UnaryMarker) {
            UnaryMarker func = (UnaryMarker)criteria;
            this.collectSubqueries(func.getOperand());
        } else if (criteria instanceof EqualityCondition) {
            EqualityCondition condition = (EqualityCondition)criteria;
            boolean subqueryPresent = condition.getOperator() == FilterOperator.IN && condition.getRight() instanceof ListMarker || criteria instanceof CriteriaNode;
            if (subqueryPresent && condition.getLeft() instanceof FieldExpression2) {
                this.inSubqueries.add(condition);
            }
        }
    }

    // Probes the column with a single-value query to decide whether a recorded IN condition can still be evaluated.
    protected Object tryRewrite(EqualityCondition condition, ExpressionBuilder table, String column) throws ApiException3 {
        // Any failure here, including one from the probe, is rethrown wrapped in QueryException.
        try {
            boolean evaluative = condition.getRight() instanceof ListMarker;
            // Probes only when at most one IN condition was collected, the condition is already
            // recorded among the failures (canRewrite false), and a value list has no more than
            // maxValues entries; an IN of 12 values against the default 10 returns null.
            if (this.inSubqueries.size() <= 1 && !this.canRewrite(condition) && (!evaluative || ((ListMarker)condition.getRight()).getValues().length <= this.maxValues(condition, table, column))) {

                DescribeResult description = FieldLabelResolver.describeTable(this.connection, table.getCatalog(), table.getAlias(), table.getValue());
                ColumnDef desc = description.getColumn(column);
                // The column must exist and be indexed or carry an index name.
                if (!this.isRewritable(description, desc, column)) {
                    return null;
                } else {
                    SelectStatement query = buildSubquery(table, desc);
                    if (query == null) {
                        return null;
                    } else {
                        // The probe is a one-statement request checked by the connection's own
                        // statement factory, and only a Complete answer allows a hint.
                        RequestInfo cmd = new RequestInfo(new SelectQuery(query), 1);
                        ProviderApi connection = this.connection;
                        CacheAware ctx = new CacheAware(this.connection, cmd);
                        Completeness completeness = connection.getConnection().createBulkStatement(ctx).getQuery();
                        if (completeness != Completeness.Complete) {
                            return null;
                        } else if (condition instanceof CriteriaNode) {
                            return new RestrictedIn(RestrictedIn.Type.EvaluativeIn, -1);
                        } else {
                            return evaluative ? new RestrictedIn(RestrictedIn.Type.Ultimate, -1) : null;
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    /**
     * Overridable limit on IN list length, fixed at 10 here.
     */
    protected int maxValues(EqualityCondition condition, ExpressionBuilder table, String column) throws ApiException3 {
        return 10;
    }

    protected boolean isRewritable(DescribeResult description, ColumnDef desc, String column) {
        return description.hasColumn(column) && (desc.isIndexed() || !Strings.isEmpty(desc.getIndexName()));
    }

    /**
     * No HAVING passes; otherwise the having flag must be on and the condition must pass
     * checkCondition.
     */
    protected boolean checkOptional(Expression filter, FunctionCatalog current) {
        if (filter != null) {
            return !this.having ? false : this.checkCondition(filter, current);
        } else {
            return true;
        }
    }

    /**
     * ORDER BY on an IS DISTINCT FROM comparison is refused whatever the orderby flag says.
     */
    protected boolean checkOrderBy(Junction orderBy, FunctionCatalog current) {
        Expression expr = orderBy.getNode();
        if (expr instanceof EqualityCondition) {
            FilterOperator operator = ((EqualityCondition)expr).getOperator();
            if (operator == FilterOperator.DISTINCT_FROM || operator == FilterOperator.NOT_DISTINCT_FROM) {
                return false;
            }
        }

        return this.orderBy;
    }

    /**
     * Grouping by an EqualityMarker is always refused.
     */
    protected boolean checkGrouping(Expression expr, FunctionCatalog current) {
        return expr instanceof EqualityMarker ? false : this.groupBy;
    }

    protected boolean checkDistinct(AbstractLoadStatement statement) {
        return this.distinct;
    }

    protected boolean checkLimit(Expression limit) {
        return this.limit;
    }

    protected boolean checkOffset(Expression offset) {
        return this.offset;
    }

    protected boolean checkUnion(AbstractLoadStatement statement) {
        return this.union;
    }

    protected boolean checkCte(ExpressionList<Expression2Marker> cte) {
        return this.cte;
    }

    /**
     * Only a ConnectionContext can report features; any other connection, or null, leaves every
     * flag false.
     */
    protected boolean hasCapability(String name) {
        if (this.connection instanceof ConnectionContext) {
            return  ((ConnectionContext)this.connection).supports(name);
        } else {
            return false;
        }
    }

    /**
     * The list for the type is created even for a null query; a non-null query is added both to
     * that list and to items.
     */
    protected void addClause(Object query, ClauseType type) {
        List list;
        if (!this.clauses.containsKey(type)) {
            list = new ArrayList();
            this.clauses.put(type, list);
        } else {
            list = (List)this.clauses.get(type);
        }

        if (query != null) {
            list.add(query);
            this.addResult(query);
        }
    }

    protected void addResult(Object item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(item);
    }

    protected void putValue(Object key, Object value) {
        if (this.values == null) {
            this.values = new Hashtable();
        }

        this.values.put(key, value);
    }

    /**
     * Creates a Complete result first when none exists, so it can be called before process.
     */
    protected QueryContext2 setCompleteness(Completeness completeness) {
        if (this.result == null) {
            this.result = new PushdownPlan(Completeness.Complete);
        }

        this.result.setCompleteness(completeness);
        return this.result;
    }

    /**
     * Resets all per-request state, then checks only single-statement requests. A missing root or
     * an unsupported CTE gives None, and requests with several statements come back Complete
     * without any check.
     */
    private QueryContext2 process(RequestInfo command) throws Exception{
        this.command = command;
        this.result = new PushdownPlan(Completeness.Complete);
        this.items = null;
        this.values = null;
        this.clauses = new Hashtable<ClauseType, List<Object>>();
        this.inSubqueries.clear();
        
        if (command.getStatementCount() == 1) {
            SelectQuery select = command.getQuery();
            if (select.getRoot() == null) {
                return new PushdownPlan(Completeness.None);
            } else {
                if (select.getSelectBody() != null) {
                    ExpressionList<Expression2Marker> cte = select.getSelectBody().getCtes();
                    if (cte == null || cte.size() <= 0 || this.checkCte(cte)) {
                        return this.checkStatement(select.getSelectBody());
                    }

                    return new PushdownPlan(Completeness.None);
                }

                if (select.getChangeStatement() != null) {
                    return this.checkOther(select.getChangeStatement());
                }

                if (select.getOtherStatement() != null) {
                    return this.checkOther(select.getOtherStatement());
                }
            }
        }

            // Also reached when a single statement has a root but no select body, change statement
            // or other statement.
            return new PushdownPlan(Completeness.Complete);
    }

    /**
     * "aggs" turns on every aggregate flag except countdistinct, and "joins" every join flag;
     * "outerjoins" covers left and right joins but not full joins, which need "joinsfull".
     * sqlCapability comes from the context, or else from the shared registry settings, defaulting
     * to PARTIAL.
     */
    private void loadCapabilities() {
        boolean aggsEnabled = this.hasCapability("aggs");
        this.countEnabled = aggsEnabled || this.hasCapability("count");
        this.avgEnabled = aggsEnabled || this.hasCapability("avg");
        this.maxEnabled = aggsEnabled || this.hasCapability("max");
        this.minEnabled = aggsEnabled || this.hasCapability("min");
        this.sumEnabled = aggsEnabled || this.hasCapability("sum");
        this.countDistinctEnabled = this.hasCapability("countdistinct");
        this.stdevEnabled = aggsEnabled || this.hasCapability("stdev");
        this.stdevpEnabled = aggsEnabled || this.hasCapability("stdevp");
        this.varEnabled = aggsEnabled || this.hasCapability("var");
        this.varpEnabled = aggsEnabled || this.hasCapability("varp");
        boolean joinsEnabled = this.hasCapability("joins");
        boolean outerEnabled = this.hasCapability("outerjoins");
        this.leftJoins = joinsEnabled || outerEnabled || this.hasCapability("leftjoins");
        this.rightJoins = joinsEnabled || outerEnabled || this.hasCapability("rightjoins");
        this.fullJoins = joinsEnabled || this.hasCapability("joinsfull");
        this.innerJoins = joinsEnabled || this.hasCapability("innerjoins");
        this.crossJoins = joinsEnabled || this.hasCapability("crossjoins");
        this.naturalJoins = joinsEnabled || this.hasCapability("naturaljoins");
        this.commaJoins = joinsEnabled || this.hasCapability("commajoins");
        this.subqueries = this.hasCapability("subqueries");
        this.union = this.hasCapability("union");
        this.having = this.hasCapability("having");
        this.orderBy = this.hasCapability("orderby");
        this.groupBy = this.hasCapability("groupby");
        this.distinct = this.hasCapability("distinct");
        this.limit = this.hasCapability("limit");
        this.offset = this.hasCapability("offset");
        this.nestedTables = this.hasCapability("nestedtables");
        this.cte = this.hasCapability("cte");
        if (this.connection instanceof ConnectionContext) {
            ConnectionContext ctx = (ConnectionContext)this.connection;
            this.sqlCapability = ctx.getString(ConnectionProperty.SQLCapabilityCriteria, PARTIAL);
        } else {
            this.sqlCapability = SalesforceConfigRegistry.settings.getString(ConnectionProperty.SQLCapabilityCriteria, PARTIAL);
        }

    }

    /**
     * Empty hook that subclasses can override to add checks after all clauses.
     */
    protected void checkStatementEnd(AbstractLoadStatement statement) {
    }

    // Returns false when the condition is already recorded among the WHERE clauses or the result items.
    protected boolean canRewrite(EqualityCondition condition) {
        List list;
        Iterator iterator;
        Object criteria;
        // The Where list is searched first, then every recorded item; a match anywhere returns
        // false.
        if (this.clauses != null && this.clauses.containsKey(ClauseType.Where)) {
            list = (List)this.clauses.get(ClauseType.Where);
            iterator = list.iterator();

            while(iterator.hasNext()) {
                criteria = iterator.next();
                if (this.referencesCondition(criteria, condition)) {
                    return false;
                }
            }
        }

        if (this.items != null) {
            list = this.items;
            iterator = list.iterator();

            while(iterator.hasNext()) {
                criteria = iterator.next();
                if (this.referencesCondition(criteria, condition)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Walks compound and unary nodes and compares by reference, matching either the condition
     * itself or its right operand, such as a recorded value list.
     */
    protected boolean referencesCondition(Object criteria, EqualityCondition condition) {
        if (criteria instanceof CompoundCriterionMarker) {
            return this.referencesCondition(((CompoundCriterionMarker)criteria).getLeft(), condition) || this.referencesCondition(((CompoundCriterionMarker)criteria).getRight(), condition);
        } else if (criteria instanceof UnaryMarker) {
            return this.referencesCondition(((UnaryMarker)criteria).getOperand(), condition);
        } else {
            return condition == criteria || condition.getRight() == criteria;
        }
    }

    // Builds a query selecting the column filtered by a sample value of its type.
    private static SelectStatement buildSubquery(ExpressionBuilder table, ColumnDef column) {
        ExpressionList fields = new ExpressionList<>();
        FieldExpression2 field = new FieldExpression2((SqlIdentifier) table, column.getName());
        fields.add(field);
        int type = column.getDataType();
        FilterCriteria value;
        // Type code 12 gets the string X, numeric types get 1, type 66647 gets a fresh string from
        // Strings.newUuid, and any other type gives no probe.
        if (type == 12) {
            value = new FilterCriteria(ValueType.STRING, "X");
        } else if (SoapTypes.isNumeric(type)) {
            value = new FilterCriteria(ValueType.NUMBER, "1");
        } else {
            if (type != 66647) {
                return null;
            }

            value = new FilterCriteria(ValueType.STRING, Strings.newUuid());
        }

        EqualityCondition condition = new EqualityCondition(field, FilterOperator.EQUAL, value);
        // Selects that one column from that single table, with the equality as its WHERE clause.
        return new SelectStatement(fields, condition, null, null, null, false, new CloneableList<SqlIdentifier>(java.util.List.of((SqlIdentifier) table)), null, false, null, null, false, null);
    }

    /**
     * The root's table is used when the expression has no table. The aggregate is unsupported when
     * the catalog rejects it, or when the function lookup fails, returns null or returns a
     * QueryMarker; with no catalog it counts as supported. It reads this.command, so a request
     * must already be set.
     */
    private boolean isAggregateUnsupported(FieldExpression expression, FunctionCatalog current) {
        AbstractSourceObject root = this.command.getQuery().getRoot();
        if (current != null) {
            if (!current.supports(expression.getTable() == null ? root.getTable() : expression.getTable(), (AggregateExpression)expression, true)) {
                return true;
            }
            SqlFunction function;
            try {
                function = current.findFunction(expression.getName(), 2, null);
            } catch (Exception e) {
                function = null;
            }

            return function == null || function instanceof QueryMarker;
        }
        return false;
    }
 }
