package ZenriRel;

// operand BETWEEN low AND high, held as operand >= low AND operand <= high.
public class BetweenExpression extends CompoundCriterion {
	public BetweenExpression(AbstractElement operand, AbstractElement low, AbstractElement high) {
		super(new EqualityCondition(operand, FilterOperator.BIGGER_EQUAL, low), LogicalOp.And, new EqualityCondition(operand, FilterOperator.SMALLER_EQUAL, high));
	}

	@Override
	public Object clone() {
		BetweenExpression copy = new BetweenExpression(null, null, null);
		copy.copyFrom(this);
		return copy;
	}
}
