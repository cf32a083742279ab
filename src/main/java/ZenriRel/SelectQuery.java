package ZenriRel;

public class SelectQuery extends ParsedStatement implements DeepCloneable {
    public SelectQuery(String text, AbstractSourceObject statement, QueryType type) {
        super(text, statement, type);
    }

    public SelectQuery(AbstractSourceObject statement) {
        super(statement == null ? null : statement.toString(), statement, typeOf(statement));
    }

    public static SelectQuery parse(String sql) throws Exception {
        return parse(sql, null);
    }

    public static SelectQuery parse(String sql, ParseContext context) throws Exception {
        ResultCursor3 cursor = new ResultCursor3(sql);
        if (cursor.hasMore()) {
            throw cursor.validationError("Empty statement.");
        }
        SoqlToken first = cursor.nextRecord();
        if (first.matches("SELECT") || first.type == TokenType.Open) {
            SelectStatement select = IdentifierParser.parseSelectStatement(cursor, context);
            if (cursor.nextRecord().matches(";")) {
                cursor.peekRecord();
            }
            if (!cursor.hasMore()) {
                SoqlToken extra = cursor.nextRecord();
                throw cursor.validationError("Unexpected '" + extra.image + "' after the end of the statement.");
            }
            return new SelectQuery(sql, select, QueryType.SELECT);
        }
        return new SelectQuery(sql, null, keywordType(first));
    }

    private static QueryType keywordType(SoqlToken first) {
        for (StatementType type : StatementType.values()) {
            if (first.matches(type.name())) {
                return type;
            }
        }
        if (first.matches("EXECUTE")) {
            return QueryType.EXEC;
        }
        return QueryType.UNKNOWN;
    }

    private static QueryType typeOf(AbstractSourceObject statement) {
        if (statement instanceof SelectStatement) {
            return QueryType.SELECT;
        }
        return QueryType.UNKNOWN;
    }

    public SelectStatement getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public SqlIdentifier getTable() {
        return this.statement == null ? null : this.statement.getTable();
    }

    public String getTableName() {
        SqlIdentifier table = this.getTable();
        return table == null ? null : table.getValue();
    }

    public CloneableList<FieldExpression> getColumns() {
        return this.statement == null ? new CloneableList<>() : this.statement.newColumnList();
    }

    public Expression getWhereClause() {
        return this.statement == null ? null : this.statement.getWhereClause();
    }

    public ExpressionList<Junction> getOrderBy() {
        SelectStatement select = this.getSelect();
        return select == null ? null : select.getOrderBy();
    }

    public ExpressionList<Junction> getItems() {
        return this.getOrderBy();
    }

    public AbstractElement getEndExpr() {
        SelectStatement select = this.getSelect();
        return select == null ? null : select.getEndExpr();
    }

    public AbstractLoadStatement getSelectBody() {
        return this.getSelect();
    }

    @Override
    public Object clone() {
        return new SelectQuery(this.text, this.statement == null ? null : (AbstractSourceObject) this.statement.clone(), this.type);
    }
}
