package ZenriRel;

// A select-list item whose value is a constant rather than a column.
public class ConstantExpression extends FieldExpression2 {
	public ConstantExpression(String alias, LiteralExpression value) {
		super(null, alias, alias, value);
	}

	@Override
	public Object clone() {
		ConstantExpression copy = new ConstantExpression(getAlias(), null);
		copy.copyFrom(this);
		return copy;
	}
}
