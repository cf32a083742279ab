package ZenriRel;

import java.util.List;

// Walks a SELECT statement and hands every nested statement (derived tables, subqueries in columns and conditions) to the handler.
class TraversalVisitor implements Visitor {
    private final ChainedHandler handler;
    private final List<Exception> errors;
    private final SalesforceMetadataProvider metadata;
    private final ConnectionContext context;

    public TraversalVisitor(ChainedHandler handler, List<Exception> errors, SalesforceMetadataProvider metadata, ConnectionContext context) {
        this.handler = handler;
        this.errors = errors;
        this.metadata = metadata;
        this.context = context;
    }

    @Override
    public void visit(AbstractSourceObject statement) throws Exception {
        if (!(statement instanceof SelectStatement)) return;
        SelectStatement select = (SelectStatement) statement;
        for (SqlIdentifier table : select.getFromTables()) {
            visit(table);
            Expression joinCondition = select.getJoinCondition(table);
            if (joinCondition != null) visit(joinCondition);
        }
        for (FieldExpression column : select.getColumns()) {
            visit(column);
        }
        if (select.getWhere() != null) visit(select.getWhere());
        if (select.getHaving() != null) visit(select.getHaving());
    }

    @Override
    public void visit(SqlIdentifier identifier) throws Exception {
        if (identifier.hasNested()) handleNested(identifier.getNestedQuery());
        if (identifier.hasParent()) visit(identifier.getParent());
        if (identifier.hasSubQuery()) {
            JoinCondition join = identifier.getSubQuery();
            if (join.getSource() != null) visit(join.getSource());
            if (join.getCondition() != null) visit(join.getCondition());
        }
    }

    @Override
    public void visit(Expression expression) throws Exception {
        if (expression instanceof SubqueryExpr) {
            handleNested(((SubqueryExpr) expression).getQuery());
        } else if (expression instanceof CompoundCriterion) {
            visitOperand(((CompoundCriterion) expression).getLeft());
            visitOperand(((CompoundCriterion) expression).getRight());
        } else if (expression instanceof NotCriterion) {
            visitOperand(((NotCriterion) expression).getOperand());
        } else if (expression instanceof EqualityCondition) {
            visitOperand(((EqualityCondition) expression).getLeft());
            visitOperand(((EqualityCondition) expression).getRight());
        } else if (expression instanceof ArithmeticExpression) {
            visitOperand(((ArithmeticExpression) expression).getLeft());
            visitOperand(((ArithmeticExpression) expression).getRight());
        } else if (expression instanceof FieldExpression) {
            visit((FieldExpression) expression);
        }
    }

    @Override
    public void visit(FieldExpression expression) throws Exception {
        if (expression instanceof AggregateExpression) {
            for (AbstractElement argument : ((AggregateExpression) expression).getArguments()) {
                visitOperand(argument);
            }
        } else if (expression.getElement() != null && expression.getElement() != expression) {
            visitOperand(expression.getElement());
        }
    }

    @Override
    public void visit(IdentifierRef ref) throws Exception {
    }

    private void visitOperand(AbstractElement operand) throws Exception {
        if (operand != null) visit((Expression) operand);
    }

    private void handleNested(AbstractLoadStatement statement) throws Exception {
        if (statement == null) return;
        try {
            handler.handle(statement, metadata, context);
        } catch (Exception x) {
            if (errors == null) throw x;
            errors.add(x);
        }
    }
}
