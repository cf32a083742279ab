package ZenriRel;

import java.util.List;

// Applies a QueryPlanner plan to a copy of the query: each select item and function argument a rule matches is replaced, innermost first.
final class QueryRewriter {
    private QueryRewriter() {
    }

    public static SelectQuery applyPlan(SelectQuery query, List<ExpressionRule> plan) throws Exception {
        if (plan == null || plan.isEmpty() || query.getSelect() == null) {
            return query;
        }
        SelectQuery copy = (SelectQuery) query.clone();
        CloneableList<FieldExpression> columns = copy.getSelect().newColumnList();
        for (int i = 0; i < columns.size(); i++) {
            AbstractElement rewritten = rewrite(columns.get(i), plan);
            if (rewritten instanceof FieldExpression) {
                columns.set(i, (FieldExpression) rewritten);
            }
        }
        return copy;
    }

    public static AbstractLoadStatement rewrite(ConnectionContext connection, AbstractLoadStatement statement, TableResolver tables, RelationshipResolver relations) throws ParseException {
        SelectQuery query = new SelectQuery(statement);
        try {
            AbstractSourceObject rewritten = applyPlan(query, new QueryPlanner().plan(connection, query)).getSource();
            AbstractLoadStatement result = rewritten instanceof AbstractLoadStatement ? (AbstractLoadStatement) rewritten : statement;
            new RecordTypeFilter(connection).addRecordTypeFilters(result, tables);
            new FilterPropagator(connection).propagate(result, tables, relations);
            return result;
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ParseException("rewrite", "Could not rewrite the query for SOQL: " + e.getMessage(), e);
        }
    }

    static AbstractElement rewrite(AbstractElement node, List<ExpressionRule> plan) throws Exception {
        if (node instanceof AggregateExpression) {
            CloneableList<AbstractElement> arguments = ((AggregateExpression) node).getArguments();
            for (int i = 0; i < arguments.size(); i++) {
                arguments.set(i, rewrite(arguments.get(i), plan));
            }
        }
        if (node instanceof FieldExpression) {
            for (ExpressionRule rule : plan) {
                if (rule.matches((FieldExpression) node)) {
                    return (AbstractElement) rule.rewrite((FieldExpression) node);
                }
            }
        }
        return node;
    }
}
