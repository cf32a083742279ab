package ZenriRel;

/**
 * Simple unary expression. Operator and operand.
 */
class UnaryExpression extends FormulaParser {

	/**
	 * Unary operator and operand.
	 */
	private int operator;
	private FormulaParser operand;

	/**
	 * Construct parser with operator and operand.
	 */
	public UnaryExpression(int op, FormulaParser operand, int resultType) {

		super(resultType);
		operator = op;
		this.operand = operand;
	}

	/**
	 * Evaluate unary expression.
	 */
	@Override
	protected Object evaluate(String[] context) throws ParseException {

		Object value = operand.evaluate(context);

		// Use operator to determine result.
		if( isNumeric(value)){
			// Numeric operand.
			double number = toNumber(value);

			// An operator other than 11, 12 or 13 on a number falls through to "#Error!".
			switch (operator) {
			case 12:
				// Returns 0 for a positive number and 1 for zero or a negative number. For
				// example, 3.5 gives 0 and -2 gives 1.
				return(number > 0 ? 0 : 1);

			case 11:
				// 0.0 - 0.0 gives +0.0, not -0.0.
				return( 0.0 - number);

			case 13:
				// The number is truncated to an int before the bitwise not. For example, 5.7
				// becomes 5 and then -6. Values beyond the int range saturate at Integer.MAX_VALUE
				// or MIN_VALUE.
				return(~(int) number);
			}
		} else if(operator == 12 && isBooleanResult()){
			// Operator 12 also accepts "true" and "false" text.
			if( value == null){
				// A null operand yields the error text rather than a boolean.
				return "#Error!";
			}
			// The comparison ignores case. Other text falls through to "#Error!".
			if( Strings.sameText((String) value, "true")){
				return(false);
			} else if( Strings.sameText((String) value, "false")){
				return(true);
			}
		}

		// Return any kind of error.
		return "#Error!";
	}


	/**
	 * Get arity from operand expression.
	 */
	@Override
	public int getArity() {

		return operand.getArity();
	}
}
