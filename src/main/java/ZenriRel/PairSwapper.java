package ZenriRel;

// The two columns of an inner-join equality: given one of them, returns the other.
class PairSwapper {
    private final FieldExpression2 first;
    private final FieldExpression2 second;

    public PairSwapper(FieldExpression2 first, FieldExpression2 second) {
        this.first = first;
        this.second = second;
    }

    public FieldExpression2 swap(FieldExpression2 column) {
        if (ConditionPushdownVisitor.sameColumn(column, first)) return second;
        if (ConditionPushdownVisitor.sameColumn(column, second)) return first;
        return null;
    }
}
