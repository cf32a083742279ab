package ZenriRel;

public class SelectQuery extends ParsedStatement implements DeepCloneable {
    private String name;
    private ExpressionList<FieldExpression> arguments = new ExpressionList<>();
    private Exception error;

    public SelectQuery(String text, AbstractSourceObject statement, QueryType type) {
        super(text, statement, type);
        if (statement != null && statement.procedureName != null) {
            this.name = statement.procedureName;
        }
    }

    public SelectQuery(AbstractSourceObject statement) {
        this(statement == null ? null : statement.toString(), statement, typeOf(statement));
    }

    public static SelectQuery parse(String sql) throws ParseException {
        try {
            return parse(sql, null);
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            throw RteExceptions.wrap(e);
        }
    }

    public static SelectQuery parse(String sql, ParseContext context) throws Exception {
        ResultCursor3 cursor = new ResultCursor3(sql);
        if (cursor.atEnd()) {
            throw cursor.validationError("Empty statement.");
        }
        SoqlToken first = cursor.peekRecord();
        SelectQuery query;
        if (first.matches("SELECT") || first.type == TokenType.Open) {
            query = new SelectQuery(sql, IdentifierParser.parseSelectStatement(cursor, context), QueryType.SELECT);
        } else if (first.matches("UPDATE")) {
            query = new SelectQuery(sql, new UpdateStatement(cursor, context), QueryType.UPDATE);
        } else if (first.matches("INSERT")) {
            query = new SelectQuery(sql, new InsertOperation(cursor, context), QueryType.INSERT);
        } else if (first.matches("UPSERT")) {
            query = new SelectQuery(sql, new InsertStatement(cursor, context), QueryType.UPSERT);
        } else if (first.matches("DELETE")) {
            query = new SelectQuery(sql, new DeleteStatement(cursor, context), QueryType.DELETE);
        } else if (first.matches("MERGE")) {
            query = new SelectQuery(sql, new MergeStatement(cursor, context instanceof Connection2 ? (Connection2) context : null), QueryType.MERGE);
        } else if (first.matches("TRUNCATE")) {
            query = parseTruncate(sql, cursor, context);
        } else if (first.matches("CALL") || first.matches("EXEC") || first.matches("EXECUTE")) {
            StoredProcedureCall call = new StoredProcedureCall(cursor, context);
            query = new SelectQuery(sql, call, first.matches("CALL") ? QueryType.CALL : QueryType.EXEC);
            query.arguments = IdentifierParser.parseArguments(cursor, call);
        } else if (first.matches("CREATE") && secondWord(cursor).equalsIgnoreCase("SCHEMA")) {
            query = new SelectQuery(sql, new CreateSchemaStatement(cursor, context), QueryType.CREATE);
        } else if (first.matches("DROP") && isTableOrView(secondWord(cursor))) {
            query = new SelectQuery(sql, new CreateTableOrViewStatement(cursor, context), QueryType.UNKNOWN);
        } else {
            SelectQuery unparsed = new SelectQuery(sql, null, keywordType(first));
            if (unparsed.getType() == QueryType.UNKNOWN) {
                unparsed.error = cursor.validationError("Unrecognized statement '" + first.image + "'.");
            }
            return unparsed;
        }
        if (cursor.peekRecord().matches(";")) {
            cursor.nextRecord();
        }
        if (!cursor.atEnd()) {
            SoqlToken extra = cursor.peekRecord();
            throw cursor.validationError("Unexpected '" + extra.image + "' after the end of the statement.");
        }
        return query;
    }

    private static SelectQuery parseTruncate(String sql, ResultCursor3 cursor, ParseContext context) throws Exception {
        cursor.nextRecord();
        if (cursor.peekRecord().matches("TABLE")) {
            cursor.nextRecord();
        }
        if (cursor.atEnd()) {
            throw cursor.validationError("Expected table name but statement ended prematurely.");
        }
        DeleteStatement delete = new DeleteStatement(context);
        SqlIdentifier table = IdentifierParser.parseIdentifier(cursor, context);
        delete.setTable(table);
        delete.setName(table.getValue());
        return new SelectQuery(sql, delete, QueryType.TRUNCATE);
    }

    private static String secondWord(ResultCursor3 cursor) throws Exception {
        int mark = cursor.getPosition();
        try {
            cursor.nextRecord();
            SoqlToken token = cursor.peekRecord();
            if (token.matches("LOCAL") || token.matches("DERIVED")) {
                cursor.nextRecord();
                token = cursor.peekRecord();
            }
            return token.isEnd() ? "" : token.text;
        } finally {
            cursor.setPosition(mark);
        }
    }

    private static boolean isTableOrView(String word) {
        return word.equalsIgnoreCase("TABLE") || word.equalsIgnoreCase("VIEW");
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
        if (statement instanceof UpdateStatement) {
            return QueryType.UPDATE;
        }
        if (statement instanceof DeleteStatement) {
            return QueryType.DELETE;
        }
        if (statement instanceof InsertStatement) {
            return "UPSERT".equalsIgnoreCase(((InsertStatement) statement).getKeyword()) ? QueryType.UPSERT : QueryType.INSERT;
        }
        if (statement instanceof StoredProcedureCall) {
            return QueryType.CALL;
        }
        if (statement instanceof MergeStatement) {
            return QueryType.MERGE;
        }
        return QueryType.UNKNOWN;
    }

    public Exception getError() {
        return this.error;
    }

    public String getQueryString() {
        return this.text;
    }

    public String getCacheClause() throws Exception {
        if (this.text == null) {
            return null;
        }
        ResultCursor3 cursor = new ResultCursor3(this.text);
        SoqlToken first = cursor.nextRecord();
        if (!first.matches("CACHE")) {
            return null;
        }
        SoqlToken token = cursor.nextRecord();
        while (!token.isEnd() && !token.matches("SELECT")) {
            token = cursor.nextRecord();
        }
        return this.text.substring(first.position, token.isEnd() ? this.text.length() : token.position).trim();
    }

    public String getName() {
        return this.name;
    }

    public ParameterSet getArguments() {
        return new ParameterSet(this.arguments);
    }

    public AbstractSourceObject getSource() {
        return this.statement;
    }

    public SqlIdentifier getTableRef() {
        return this.getTable();
    }

    public boolean hasRelationships() {
        return this.statement instanceof AbstractLoadStatement && !((AbstractLoadStatement) this.statement).getJoinConditions().isEmpty();
    }

    public SelectStatement getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public UpdateStatement getUpdate() {
        return this.statement instanceof UpdateStatement ? (UpdateStatement) this.statement : null;
    }

    public InsertStatement getInsert() {
        return this.type == QueryType.INSERT && this.statement instanceof InsertStatement ? (InsertStatement) this.statement : null;
    }

    public InsertStatement getUpsert() {
        return this.type == QueryType.UPSERT && this.statement instanceof InsertStatement ? (InsertStatement) this.statement : null;
    }

    public DeleteStatement getDelete() {
        return this.type == QueryType.DELETE && this.statement instanceof DeleteStatement ? (DeleteStatement) this.statement : null;
    }

    public CreateTableOrViewStatement getCreateTable() {
        return this.statement instanceof CreateTableOrViewStatement ? (CreateTableOrViewStatement) this.statement : null;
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

    public Expression getWhere() {
        return this.getWhereClause();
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

    public AbstractSourceObject getChangeStatement() {
        return this.type == QueryType.INSERT || this.type == QueryType.UPSERT || this.type == QueryType.UPDATE || this.type == QueryType.DELETE
            || this.type == QueryType.MERGE ? this.statement : null;
    }

    public AbstractSourceObject getOtherStatement() {
        return this.statement instanceof AbstractLoadStatement || this.getChangeStatement() != null ? null : this.statement;
    }

    public AbstractLoadStatement getSelectBody() {
        return this.statement instanceof AbstractLoadStatement ? (AbstractLoadStatement) this.statement : null;
    }

    public QueryInfo getQueryInfo() {
        return new QueryInfo(this.getSelect());
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public Object clone() {
        SelectQuery copy = new SelectQuery(this.text, this.statement == null ? null : (AbstractSourceObject) this.statement.clone(), this.type);
        copy.name = this.name;
        copy.arguments = (ExpressionList<FieldExpression>) this.arguments.clone();
        return copy;
    }

    public static final class Builder {
        private final AbstractSourceObject statement;

        private Builder(SelectQuery query) {
            this.statement = query.statement;
        }

        public AbstractSourceObject build() {
            return this.statement == null ? null : (AbstractSourceObject) this.statement.clone();
        }
    }
}
