/*
 * Parses and holds an UPDATE statement. The constructor reads the table name, then either
 * column=value assignments with optional FROM and WHERE clauses, or a parenthesized column list
 * fed by a sub-SELECT. The visitor walk, the column accessors and clone all share the parsed
 * fields, and clone goes through copyFrom, which clones each part.
 */
package ZenriRel;

public class UpdateStatement
  extends AbstractSourceObject {
    private AbstractLoadStatement selectSource;
    private CloneableList<FieldExpression> columns;
    private Expression whereClause;
    private CloneableList<SqlIdentifier> fromTables = new CloneableList<>();
    private Projection assignments;

    public UpdateStatement(ParseContext context) {
        super(context);
    }

    public Projection getAssignments() {
        return this.assignments;
    }

    /**
     * The leading keyword is consumed first. The accepted forms are SET a = 1, b = 2 ..., SET (a,
     * b) = SELECT ..., and (a, b) SELECT ... with no SET.
     */
    public UpdateStatement(ResultCursor3 cursor, ParseContext context) throws Exception {
        super(context);
        cursor.nextRecord();
        parseTableName(cursor);
        SoqlToken token = cursor.peekRecord();
        if (token.matches("SET")) {
            cursor.nextRecord();
            if (cursor.peekRecord().matches(SoqlToken.OPEN_PAREN.text)) {
                parseSourceSelect(cursor, context);
            } else {
                // The assignments fill columns first; parseProjection then reads from the same
                // cursor into assignments, before FROM and WHERE are checked.
                parseAssignments(cursor);
                this.assignments = IdentifierParser.parseProjection(cursor, this);
                if (cursor.peekRecord().matches("FROM")) {
                    cursor.nextRecord();
                    // A throwaway SelectStatement lets the shared FROM-clause parser run; only its
                    // table list is kept.
                    SelectStatement select = new SelectStatement((ParseContext) null);
                    IdentifierParser.parseFromClause(context, select, cursor);
                    this.fromTables = select.getFromTables();
                }
                this.whereClause = IdentifierParser.parseWhereClause(cursor, this);
                IdentifierParser.parseTrailing(this, cursor);
            }
        } else if (token.matches(SoqlToken.OPEN_PAREN.text)) {
            parseSourceSelect(cursor, context);
        } else {
            // Any other token after the table name is a syntax error that quotes that token.
            throw cursor.validationError(MessageFormatter.format("Incorrect syntax near '{0}'.", new Object[]{token.text}));
        }
    }

    private void parseSourceSelect(ResultCursor3 cursor, ParseContext context) throws Exception {
        cursor.nextRecord();
        this.columns = IdentifierParser.parseColumnList(cursor, this);
        cursor.expect(SoqlToken.CLOSE_PAREN.text);
        // The = is optional, so SET (a) = SELECT and SET (a) SELECT both parse.
        if (cursor.peekRecord().matches("="))
            cursor.nextRecord();
        // Without a subquery next, only the column list is kept and selectSource stays null.
        if (IdentifierParser.isSubqueryAhead(cursor)) {
            this.selectSource = IdentifierParser.parseSelectStatement(cursor, context);
            // Counts must match: (a, b) = SELECT x FROM t gives 2 against 1 and fails.
            if (this.selectSource.newColumnList().size() != this.columns.size())
                throw cursor.validationError(MessageFormatter.format("SQL column count does not match."));
            // Columns pair by position, and a * on either side of any pair is rejected.
            for (int i = 0; i < this.columns.size(); i++) {
                if (((FieldExpression) this.columns.get(i)).getName().equals("*") || ((FieldExpression) this.selectSource
                        .newColumnList().get(i)).getName().equals("*"))
                    throw MessageFormatter.error("Column name '*' cannot be used for UPDATE-SELECT query.");
            }
        }
    }

    @Override
    public void execute(Visitor visitor) throws Exception {
        visitor.visit(this);
        visitor.visit(this.table);
        for (FieldExpression column : this.columns) {
            visitor.visit(column);
        }
        visitor.visit(this.whereClause);
        if (this.fromTables != null)
            for (SqlIdentifier identifier : this.fromTables)
                visitor.visit(identifier);
        if (this.selectSource != null)
            this.selectSource.execute(visitor);
    }

    @Override
    public CloneableList<FieldExpression> newColumnList() {
        // Falls back to the base list when no columns were parsed or set.
        if (this.columns != null)
            return this.columns;
        return super.newColumnList();
    }

    @Override
    public void setColumns(CloneableList<FieldExpression> columns) {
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
    public void addWhereClause(Expression whereClause) {
        // Repeated calls AND the clauses together: with an existing w, adding c gives (w AND c).
        if (this.whereClause == null) {
            this.whereClause = whereClause;
        } else {
            this.whereClause = (Expression) new CompoundCriterion((Expression) this.whereClause, LogicalOp.And, whereClause);
        }
    }

    public AbstractLoadStatement getSelectSource() {
        return this.selectSource;
    }

    public CloneableList<SqlIdentifier> getFromTables() {
        return this.fromTables;
    }

    public void setFromTables(CloneableList<SqlIdentifier> fromTables) {
        this.fromTables = fromTables;
    }

    @Override
    public Object clone() {
        UpdateStatement newStatement = new UpdateStatement((ParseContext) null);
        newStatement.copyFrom(this);
        return newStatement;
    }

    @Override
    protected void copyFrom(AbstractSourceObject other) {
        super.copyFrom(other);
        UpdateStatement otherStatement = (UpdateStatement) other;
        this.selectSource = (otherStatement.selectSource == null) ? null : (AbstractLoadStatement) otherStatement.selectSource.clone();
        this.columns = (otherStatement.columns == null) ? null : (CloneableList<FieldExpression>) otherStatement.columns.clone();
        this.whereClause = (otherStatement.whereClause == null) ? null : (Expression) otherStatement.whereClause.clone();
        // Unlike the other parts, fromTables is cloned without a null check, so it must be
        // non-null here; it starts as an empty list.
        this.fromTables = (CloneableList<SqlIdentifier>) otherStatement.fromTables.clone();
        this.assignments = (otherStatement.assignments == null) ? null : (Projection) otherStatement.assignments.clone();
    }

    private void parseTableName(ResultCursor3 cursor) throws Exception {
        SqlIdentifier identifier = IdentifierParser.parseTableIdentifier(cursor, this.connection);
        // An empty table value means the statement ended before a name.
        if (StringUtils.isEmpty(identifier.getValue()))
            throw cursor.validationError(MessageFormatter.format("Expected table name but statement ended prematurely."));
        this.name = identifier.getValue();
        // The stored table is rebuilt from the identifier's name and alias plus the value kept in
        // name.
        this.table = SqlIdentifier.builderWithParts(identifier.getName(), identifier.getAlias(), this.name).build();
    }

    private void parseAssignments(ResultCursor3 cursor) throws Exception {
        this.columns = new CloneableList();
        while (true) {
            // The first token is peeked before parsing so an error can quote where the bad
            // expression began.
            SoqlToken token = cursor.peekRecord();
            AbstractElement element = IdentifierParser.parseExpression(cursor, this);
            // Each item must be an equality condition whose left side is a plain column.
            if (!(element instanceof EqualityCondition) || !(((EqualityCondition) element).getLeft() instanceof FieldExpression2))
                throw cursor.validationError(MessageFormatter.format("Expected column=value expression but found '{0}'.", new Object[]{token.text}));
            if (((EqualityCondition) element).getOperator() != FilterOperator.EQUAL)
                throw cursor.validationError(MessageFormatter.format("Expected '=' but found '{0}'.", new Object[]{((EqualityCondition) element).getSymbol()}));
            EqualityCondition esa = (EqualityCondition) element;
            FieldExpression2 column = (FieldExpression2) esa.getLeft();
            // The column is rebuilt with the right-hand side attached, so a = 1 becomes column a
            // carrying 1.
            column = new FieldExpression2(column.getQualifier(), column.getName(), esa.getRight());
            this.columns.add(column);
            // A comma continues the list and anything else ends it, so a = 1, b = 2 yields two
            // columns.
            if (!cursor.peekRecord().matches(","))
                break;
            cursor.nextRecord();
        }
    }
}
