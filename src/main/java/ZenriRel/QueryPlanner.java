package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// Picks the expression rules that apply to a SELECT: SQL functions SOQL lacks, turned into forms the driver can run.
class QueryPlanner {
    private static final ExpressionRule[] RULES = {
        new CurrentTimeRule(), new DateAddRewriter(), new IfNullToCaseRewriter(), new IntCastRule(),
        new NullIfRewriter(), new PositionRewriter(), new StdevpFunctionHandler(), new SystemVariableFunctionParser()
    };

    public List<ExpressionRule> plan(ConnectionContext connection, SelectQuery query) {
        List<ExpressionRule> plan = new ArrayList<ExpressionRule>();
        SelectStatement select = query.getSelect();
        if (select == null || select.newColumnList() == null) {
            return plan;
        }
        for (ExpressionRule rule : RULES) {
            for (FieldExpression column : select.newColumnList()) {
                if (uses(rule, column)) {
                    plan.add(rule);
                    break;
                }
            }
        }
        return plan;
    }

    static boolean isAllowedField(String objectName, String fieldName) {
        if (Strings.isNullOrEmpty(fieldName) || !IdentifierResolver.isSpecialObjectName(objectName)) {
            return false;
        }
        return fieldName.equalsIgnoreCase("QualifiedApiName") || fieldName.equalsIgnoreCase("DurableId")
                || fieldName.toLowerCase().endsWith("id");
    }

    private static boolean uses(ExpressionRule rule, AbstractElement node) {
        if (!(node instanceof FieldExpression)) {
            return false;
        }
        if (rule.matches((FieldExpression) node)) {
            return true;
        }
        if (node instanceof AggregateExpression) {
            for (AbstractElement argument : ((AggregateExpression) node).getArguments()) {
                if (uses(rule, argument)) {
                    return true;
                }
            }
        }
        return false;
    }
}
