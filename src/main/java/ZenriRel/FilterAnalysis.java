package ZenriRel;

import java.util.ArrayList;

public class FilterAnalysis {
    private final boolean useBoth;
    private final boolean onlySubquery;
    private boolean orPresent;
    private boolean hasInSubquery;
    private boolean needsLinkCheck;
    private final SoqlCriteriaValidator helper;
    private final QueryContext context;

    // Creates a filter analysis context for the supplied expression.
    public FilterAnalysis(QueryContext ctx, Expression exp) throws ParseException {
        this.context = ctx;
        needsLinkCheck = hasContentLinks(ctx.getRowSpec().getRelations());
        scanFilter(exp, false);
        useBoth = hasInSubquery && orPresent;
        onlySubquery = hasInSubquery && !useBoth;
        helper = new SoqlCriteriaValidator(ctx);
    }

    public boolean isUseBoth() {
        return useBoth;
    }

    public boolean isOrPresent() {
        return orPresent;
    }

    public boolean isNotOnlySubquery() {
        return !onlySubquery;
    }

    public boolean isNeedsLinkCheck() {
        return needsLinkCheck;
    }

    public SoqlCriteriaValidator getHelper() {
        return helper;
    }

    public QueryContext getContext() {
        return context;
    }

    private void scanFilter(Expression exp, boolean negated) throws ParseException {
        if (exp == null) {
            return;
        }
        if (exp instanceof CompoundCriterion) {
            CompoundCriterion andCond = (CompoundCriterion) exp;
            if (!orPresent && SqlClauseBuilder.operator(andCond.getOperator(), negated) == LogicalOp.Or) {
                orPresent = true;
            }
            scanFilter(andCond.getLeft(), negated);
            scanFilter(andCond.getRight(), negated);
            return;
        }
        if (exp instanceof WrappedExpression) {
            scanFilter(((WrappedExpression) exp).getInner(), negated);
            return;
        }
        if (exp instanceof NotCriterion) {
            scanFilter((Expression) ((NotCriterion) exp).getOperand(), !negated);
            return;
        }
        if (!(exp instanceof EqualityCondition)) {
            return;
        }
        EqualityCondition condition = (EqualityCondition) exp;
        checkInSubquery(condition);
        if (needsLinkCheck) {
            checkLinkEntity(condition);
        }
    }

    private void checkInSubquery(EqualityCondition c) {
        if (hasInSubquery) {
            return;
        }
        hasInSubquery = c.getOperator() == FilterOperator.IN && c.getValue() instanceof SubqueryExpr;
    }

    private void checkLinkEntity(EqualityCondition condition) throws ParseException {
        if (!(condition.getLeft() instanceof FieldExpression)) {
            return;
        }
        needsLinkCheck = linkCheckNeeded(condition);
    }

    private boolean linkCheckNeeded(EqualityCondition condition) throws ParseException {
        RelationInfo info = context.getRowSpec().resolve((FieldExpression) condition.getLeft());
        if ((info != null) && StringUtils.equalsIgnoreCase(info.getObjectName(), "ContentDocumentLink")) {
            if (condition.getOperator() != FilterOperator.EQUAL) {
                return true;
            }
            return !StringUtils.equalsIgnoreCase(SalesforceQueryBase.resolveFieldName(context.isAllowMultiple(), context.getContext(), info.getFieldName(), condition.getColumnName()), "LinkedEntityId");
        }
        return true;
    }

    private boolean hasContentLinks(ArrayList<RelationInfo> relations) {
        for (RelationInfo info : relations) {
            if (StringUtils.equalsIgnoreCase(info.getObjectName(), "ContentDocumentLink")) {
                return true;
            }
        }
        return false;
    }
}
