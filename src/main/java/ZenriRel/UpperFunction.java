package ZenriRel;

public class UpperFunction extends AbstractFunction {
	/**
	 * Construct a UPPER function
	 */
	public UpperFunction() {
		super("UPPER", 12, 1, 1);
	}

	@Override
	public Object evaluate(final QueryContext3 ctx, final Object[] params)
			throws Exception {
		this.checkArguments(params);
		// Null input gives null; any other value is turned into text and upper-cased in the
		// default locale.
		return (isNull(params[0])) ? null : TypeConverter.toText(params[0], "")
				.toUpperCase();
	}

}
