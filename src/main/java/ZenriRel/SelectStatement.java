package ZenriRel;

public class SelectStatement extends AbstractLoadStatement {
    protected CloneableList<FieldExpression> columns = new CloneableList<>();
    protected Expression whereClause;
    protected Expression having;
    protected ExpressionList<Junction> orderBy;
    protected CloneableList<AbstractElement> groupBy = new CloneableList<>();
    protected String groupByModifier;
    protected boolean distinct;
    protected CloneableList<SqlIdentifier> fromTables = new CloneableList<>();
    protected CloneableList<Expression> joinConditions = new CloneableList<>();
    protected ExpressionList<FilterCriteria> children = new ExpressionList<>();

    public SelectStatement(ParseContext context) {
        super(context);
    }

    public SelectStatement(CloneableList<FieldExpression> fields, Expression where, Expression having, CloneableList<Junction> orderBy,
        CloneableList<AbstractElement> group, boolean distinct, CloneableList<SqlIdentifier> tables, CloneableList<FilterCriteria> children,
        boolean insert, AbstractElement limit, AbstractElement offset, boolean replace, ParseContext context) {
        super(context);
        this.columns = fields == null ? new CloneableList<>() : fields;
        this.whereClause = where;
        this.having = having;
        if (orderBy != null) {
            this.orderBy = new ExpressionList<>();
            this.orderBy.addAll(orderBy);
        }
        this.groupBy = group;
        this.distinct = distinct;
        this.fromTables = tables == null ? new CloneableList<>() : tables;
        if (!this.fromTables.isEmpty()) {
            this.table = this.fromTables.get(0);
        }
        this.children = new ExpressionList<>();
        if (children != null) {
            this.children.addAll(children);
        }
        this.endExpr = limit;
        this.startExpr = offset;
    }

    @Override
    public void setItems(ExpressionList<Junction> items) {
        this.orderBy = items;
    }

    @Override
    public ExpressionList<Junction> getItems() {
        return this.orderBy;
    }

    public ExpressionList<Junction> getOrderBy() {
        return this.orderBy;
    }

    @Override
    public CloneableList<FieldExpression> newColumnList() {
        return this.columns;
    }

    public CloneableList<FieldExpression> getColumns() {
        return this.columns;
    }

    public CloneableList<FieldExpression> getSelectedColumns() {
        return this.columns;
    }

    public CloneableList<FieldExpression> getSelectFields() {
        return this.columns;
    }

    public ExpressionList<FieldExpression> getSelectList() {
        ExpressionList<FieldExpression> list = new ExpressionList<>();
        list.addAll(this.columns);
        return list;
    }

    @Override
    public void setColumns(CloneableList<FieldExpression> columns) {
        this.columns = columns;
    }

    public void setSelectedColumns(CloneableList<FieldExpression> columns) {
        this.columns = columns;
    }

    @Override
    public Expression getWhereClause() {
        return this.whereClause;
    }

    @Override
    public void setWhereClause(Expression whereClause) {
        this.whereClause = whereClause;
    }

    @Override
    public void addWhereClause(Expression condition) {
        this.whereClause = this.whereClause == null ? condition : new CompoundCriterion(this.whereClause, LogicalOp.And, condition);
    }

    public Expression getWhere() {
        return this.whereClause;
    }

    public void setWhere(Expression where) {
        this.whereClause = where;
    }

    public Expression getCriteria() {
        return this.whereClause;
    }

    public void setCriteria(Expression criteria) {
        this.whereClause = criteria;
    }

    public Expression getHaving() {
        return this.having;
    }

    public Expression getHavingClause() {
        return this.having;
    }

    public void setHaving(Expression having) {
        this.having = having;
    }

    public CloneableList<AbstractElement> getGroupBy() {
        return this.groupBy;
    }

    public String getGroupByModifier() {
        return this.groupByModifier;
    }

    public void setGroupBy(CloneableList<AbstractElement> groupBy) {
        this.groupBy = groupBy;
    }

    public void setGroupBy(CloneableList<AbstractElement> groupBy, String modifier) {
        this.groupBy = groupBy;
        this.groupByModifier = modifier;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public CloneableList<SqlIdentifier> getFromTables() {
        return this.fromTables;
    }

    public CloneableList<SqlIdentifier> getTables() {
        return this.fromTables;
    }

    public CloneableList<SqlIdentifier> getSources() {
        return this.fromTables;
    }

    public void setSources(CloneableList<SqlIdentifier> sources) {
        this.fromTables = sources;
    }

    public ExpressionList<SqlIdentifier> getFromList() {
        ExpressionList<SqlIdentifier> list = new ExpressionList<>();
        list.addAll(this.fromTables);
        return list;
    }

    public void setFromList(ExpressionList<SqlIdentifier> tables) {
        this.fromTables = tables;
        this.table = tables.isEmpty() ? null : tables.get(0);
    }

    public SqlIdentifier getFrom() {
        return this.getFromTable();
    }

    public SqlIdentifier getFromTable() {
        return this.fromTables.isEmpty() ? this.table : this.fromTables.get(0);
    }

    public SqlIdentifier findAlias(String name) {
        if (name == null) {
            return this.getFromTable();
        }
        for (SqlIdentifier from : this.fromTables) {
            if (name.equalsIgnoreCase(from.getSchema()) || name.equalsIgnoreCase(from.getQualifiedName())) {
                return from;
            }
        }
        return SqlIdentifier.ofName(name);
    }

    public String getFromName() {
        SqlIdentifier from = this.getFromTable();
        return from == null ? null : from.getValue();
    }

    public void addJoinCondition(SqlIdentifier joined, Expression condition) {
        int index = this.fromTables.indexOf(joined);
        while (this.joinConditions.size() <= index) {
            this.joinConditions.add(null);
        }
        this.joinConditions.set(index, condition);
    }

    public Expression getJoinCondition(SqlIdentifier joined) {
        int index = this.fromTables.indexOf(joined);
        return index >= 0 && index < this.joinConditions.size() ? this.joinConditions.get(index) : null;
    }

    @Override
    public ExpressionList<JoinCondition> getJoinConditions() {
        ExpressionList<JoinCondition> joins = new ExpressionList<>();
        for (SqlIdentifier table : this.fromTables) {
            if (table.getJoinType() != null) {
                Expression condition = this.getJoinCondition(table);
                if (condition instanceof EqualityCondition) {
                    this.bindToFromTable(((EqualityCondition) condition).getLeft());
                    this.bindToFromTable(((EqualityCondition) condition).getRight());
                }
                joins.add(new JoinCondition(table.getJoinType(), table, condition, null, null));
            }
        }
        return joins;
    }

    private void bindToFromTable(AbstractElement side) {
        if (side instanceof FieldExpression && ((FieldExpression) side).getTable() != null) {
            String qualifier = ((FieldExpression) side).getTable().getValue();
            for (SqlIdentifier table : this.fromTables) {
                if (StringUtils.equalsIgnoreCase(qualifier, table.getSchema()) || table.getSchema() == null && StringUtils.equalsIgnoreCase(qualifier, table.getValue())) {
                    ((FieldExpression) side).setTable(table);
                }
            }
        }
    }

    @Override
    public ExpressionList<FilterCriteria> getChildren() {
        return this.children;
    }

    @Override
    public String getTableName() {
        return this.getFromName();
    }

    public void setLimit(AbstractElement limit) {
        this.endExpr = limit;
    }

    @Override
    public boolean isAggregate() {
        if (this.groupBy != null && !this.groupBy.isEmpty()) {
            return true;
        }
        for (FieldExpression column : this.columns) {
            if (column instanceof AggregateExpression && AggregateExpression.isAggregateFunction(column.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute(Visitor visitor) throws Exception {
        visitor.visit(this);
        for (SqlIdentifier t : this.fromTables) {
            visitor.visit(t);
            if (t.hasNested()) {
                t.getNestedQuery().execute(visitor);
            }
        }
        for (FieldExpression column : this.columns) {
            visitor.visit(column);
        }
        for (Expression condition : this.joinConditions) {
            if (condition != null) {
                visitor.visit(condition);
            }
        }
        if (this.whereClause != null) {
            visitor.visit(this.whereClause);
        }
        if (this.having != null) {
            visitor.visit(this.having);
        }
    }

    @Override
    public Object clone() {
        SelectStatement copy = new SelectStatement((ParseContext) null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractSourceObject source) {
        super.copyFrom(source);
        SelectStatement other = (SelectStatement) source;
        this.columns = (CloneableList<FieldExpression>) other.columns.clone();
        this.whereClause = other.whereClause == null ? null : (Expression) other.whereClause.clone();
        this.having = other.having == null ? null : (Expression) other.having.clone();
        if (other.orderBy != null) {
            this.orderBy = new ExpressionList<>();
            for (Junction j : other.orderBy) {
                this.orderBy.add((Junction) j.clone());
            }
        }
        this.groupBy = other.groupBy == null ? null : (CloneableList<AbstractElement>) other.groupBy.clone();
        this.groupByModifier = other.groupByModifier;
        this.distinct = other.distinct;
        this.fromTables = (CloneableList<SqlIdentifier>) other.fromTables.clone();
        this.joinConditions = (CloneableList<Expression>) other.joinConditions.clone();
        this.children = (ExpressionList<FilterCriteria>) other.children.clone();
    }
}
