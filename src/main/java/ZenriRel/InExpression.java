package ZenriRel;

// operand IN (values) or operand op ANY/ALL (subquery): the option names the quantifier.
public class InExpression extends EqualityCondition {
	public InExpression(AbstractElement left, FilterOperator operator, String option, AbstractElement right) {
		super(left, operator, option, right);
	}

	public String getOption() {
		return getCustomOperator();
	}

	@Override
	public Object clone() {
		InExpression copy = new InExpression(null, getOperator(), getOption(), null);
		copy.copyFrom(this);
		return copy;
	}
}
