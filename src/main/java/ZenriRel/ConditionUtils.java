package ZenriRel;

// Shape tests on join and filter conditions.
public class ConditionUtils {
    public static boolean isEqualityCondition(Expression condition) {
        if (!(condition instanceof EqualityCondition)) return false;
        EqualityCondition equality = (EqualityCondition) condition;
        return equality.getOperator() == FilterOperator.EQUAL
            && equality.getLeft() instanceof FieldExpression2
            && equality.getRight() instanceof FieldExpression2;
    }
}
