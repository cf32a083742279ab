package ZenriRel;

// The all-columns item of a select list: * or table.*.
public class ValueExpression extends FieldExpression2 {
	public ValueExpression() {
		this(null);
	}

	public ValueExpression(SqlIdentifier table) {
		super(table, "*");
	}

	public SqlIdentifier getOperand() {
		return getTable();
	}

	@Override
	public Object clone() {
		ValueExpression copy = new ValueExpression(getTable());
		copy.copyFrom(this);
		return copy;
	}
}
