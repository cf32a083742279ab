package ZenriRel;

import java.util.List;

// Renders a parsed statement back to SQL text.
public class SqlWriter {
    private static final SqlWriter INSTANCE = new SqlWriter(null, null);

    private String dialect;
    private final Object owner;
    private QueryBuilder queryBuilder = QueryBuilder.DEFAULT;
    private Object statement;
    private String text = "";

    protected SqlWriter(String dialect, Object owner) {
        this.dialect = dialect;
        this.owner = owner;
    }

    private Connection2 connection;

    protected SqlWriter(Connection2 connection) {
        this(null, connection);
        this.connection = connection;
    }

    public Connection2 getConnection() {
        return this.connection;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public SqlWriter copy() {
        SqlWriter copy = new SqlWriter(this.dialect, this.owner);
        copy.connection = this.connection;
        copy.queryBuilder = this.queryBuilder;
        return copy;
    }

    public static SqlWriter create() {
        return new SqlWriter(null, null);
    }

    public static SqlWriter create(Object owner) {
        return new SqlWriter(null, owner);
    }

    public static SqlWriter forDialect(String dialect) {
        return new SqlWriter(dialect, null);
    }

    public static SqlWriter forConnection(Connection2 connection) {
        return new SqlWriter(connection);
    }

    public static SqlWriter getInstance() {
        return INSTANCE;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder == null ? QueryBuilder.DEFAULT : queryBuilder;
    }

    public void setStatement(Object statement) {
        this.statement = statement;
    }

    public String build() {
        return this.write(this.statement);
    }

    public String getText() {
        return this.text;
    }

    public String getSql() {
        return this.text;
    }

    public String toSql() {
        return this.text;
    }

    public String write(Object statement) {
        StringBuilder sb = new StringBuilder();
        if (statement instanceof SelectStatement) {
            this.writeSelect((SelectStatement) statement, sb);
        } else if (statement instanceof UpdateStatement) {
            this.writeUpdate((UpdateStatement) statement, sb);
        } else if (statement instanceof InsertStatement) {
            this.writeInsert((InsertStatement) statement, sb);
        } else if (statement instanceof DeleteStatement) {
            sb.append("DELETE FROM ").append(this.table(((DeleteStatement) statement).getTable()));
            this.where(((DeleteStatement) statement).getWhereClause(), sb);
        } else if (statement instanceof StoredProcedureCall) {
            StoredProcedureCall call = (StoredProcedureCall) statement;
            sb.append("CALL ").append(call.getProcedureName()).append('(');
            this.list(call.getChildren(), sb);
            sb.append(')');
        } else if (statement instanceof CharSequence) {
            sb.append(statement);
        } else if (statement != null) {
            sb.append(statement.getClass().getSimpleName());
            if (statement instanceof AbstractSourceObject && ((AbstractSourceObject) statement).getTable() != null) {
                sb.append(' ').append(this.table(((AbstractSourceObject) statement).getTable()));
            }
        }
        this.text = sb.toString();
        return this.text;
    }

    private void writeUpdate(UpdateStatement update, StringBuilder sb) {
        sb.append("UPDATE ").append(this.table(update.getTable())).append(" SET ");
        this.list(update.newColumnList(), sb);
        List<SqlIdentifier> from = update.getFromTables();
        if (from != null && !from.isEmpty()) {
            sb.append(" FROM ");
            for (int i = 0; i < from.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(this.table(from.get(i)));
            }
        }
        this.where(update.getWhereClause(), sb);
    }

    private void writeInsert(InsertStatement insert, StringBuilder sb) {
        sb.append(insert.getKeyword().toUpperCase()).append(" INTO ").append(this.table(insert.getTable()));
        if (!insert.getColumns().isEmpty()) {
            sb.append(" (");
            this.list(insert.getColumns(), sb);
            sb.append(')');
        }
        if (insert.getSelect() != null) {
            sb.append(' ').append(this.write(insert.getSelect()));
            return;
        }
        sb.append(" VALUES ");
        for (int i = 0; i < insert.getRows().size(); i++) {
            sb.append(i > 0 ? ", (" : "(");
            this.list(insert.getRows().get(i), sb);
            sb.append(')');
        }
    }

    private void where(Expression where, StringBuilder sb) {
        if (where != null) {
            sb.append(" WHERE ").append(ExpressionUtils.toSql(where));
        }
    }

    private static String column(FieldExpression column) {
        if (!(column instanceof FieldExpression2) || column.getElement() == null) {
            return String.valueOf(column);
        }
        String expr = ExpressionUtils.toSql(column.getElement());
        return column.hasAlias() ? expr + " AS " + column.getAlias() : expr;
    }

    private void writeSelect(SelectStatement select, StringBuilder sb) {
        sb.append("SELECT ");
        if (select.isDistinct()) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < select.getColumns().size(); i++) {
            sb.append(i > 0 ? ", " : "").append(column(select.getColumns().get(i)));
        }
        List<SqlIdentifier> tables = select.getFromTables();
        if (tables.isEmpty() && select.getFromTable() != null) {
            tables = java.util.Collections.singletonList(select.getFromTable());
        }
        if (!tables.isEmpty()) {
            sb.append(" FROM ");
            for (int i = 0; i < tables.size(); i++) {
                SqlIdentifier t = tables.get(i);
                if (i > 0) {
                    sb.append(t.hasJoinType() ? " " + t.getJoinType().name() + " JOIN " : ", ");
                }
                sb.append(this.table(t));
                Expression on = select.getJoinCondition(t);
                if (on != null) {
                    sb.append(" ON ").append(ExpressionUtils.toSql(on));
                }
            }
        }
        this.where(select.getWhereClause(), sb);
        if (select.getGroupBy() != null && !select.getGroupBy().isEmpty()) {
            sb.append(" GROUP BY ");
            this.list(select.getGroupBy(), sb);
        }
        if (select.getHaving() != null) {
            sb.append(" HAVING ").append(ExpressionUtils.toSql(select.getHaving()));
        }
        if (select.getOrderBy() != null && !select.getOrderBy().isEmpty()) {
            sb.append(" ORDER BY ");
            this.list(select.getOrderBy(), sb);
        }
        if (select.getEndExpr() != null) {
            sb.append(" LIMIT ").append(select.getEndExpr());
        }
        if (select.getStartExpr() != null) {
            sb.append(" OFFSET ").append(select.getStartExpr());
        }
    }

    private String table(SqlIdentifier t) {
        if (t == null) {
            return "";
        }
        if (t.hasNested()) {
            return "(" + this.write(t.getNestedQuery()) + ")" + (t.isAliased() ? " AS " + t.getSchema() : "");
        }
        String name = t.toSqlString();
        return t.isAliased() && !Strings.isNullOrEmpty(t.getSchema()) ? name + " AS " + t.getSchema() : name;
    }

    private void list(List<?> items, StringBuilder sb) {
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(ExpressionUtils.toSql(items.get(i)));
        }
    }
}
