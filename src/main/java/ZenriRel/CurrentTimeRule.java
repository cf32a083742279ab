/*
 * Rewrites a zero-argument CURRENT_TIME or CURTIME call into a DATE_FORMAT call over
 * CURRENT_TIMESTAMP with an hour, minute and second format. The matches method decides which
 * expressions qualify, and rewrite relies on that check already having passed.
 */
package ZenriRel;

/**
 * This expression rule rewrites CURRENT_TIME and CURTIME() functions
 * into DATE_FORMAT(CURRENT_TIMESTAMP, "%H:%i:%s").
 */
final class CurrentTimeRule implements ExpressionRule {

    /**
     * Argument list passed to every DATE_FORMAT node that rewrite builds: the timestamp call
     * first, then the format literal.
     */
    private static final CloneableList<AbstractElement> rules = new CloneableList<AbstractElement>();

    static {
        rules.add(new AggregateExpression("CURRENT_TIMESTAMP", new CloneableList<AbstractElement>()));
        rules.add(new FilterCriteria(new Value(FieldRef.STRING, "%H:%i:%s")));
    }

    @Override
    public AbstractElement rewrite(FieldExpression expression) throws Exception {
        // The cast throws ClassCastException unless matches has already returned true for this
        // expression.
        AggregateExpression fn = (AggregateExpression) expression;
        // Any alias on the original call is carried over, so the rewritten column keeps the same
        // name.
        return fn.hasAlias() ?
                new AggregateExpression("DATE_FORMAT", fn.getAlias(), rules) :
                new AggregateExpression("DATE_FORMAT", rules);
    }

    @Override
    public boolean matches(FieldExpression expression) {
        if (!(expression instanceof AggregateExpression)) return false;
        AggregateExpression fn = (AggregateExpression) expression;
        // A call with arguments, such as CURTIME(3), fails the size check and is left unchanged.
        return (Strings.areEqual("CURTIME", fn.getName()) || Strings.areEqual("CURRENT_TIME", fn.getName())) &&
            0 == fn.getArguments().size();
    }
}
