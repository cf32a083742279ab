package ZenriRel;

/**
 * Internal use token expression container.
 */
final class QualifiedNameHolder
{
	// Stored Expression
	private final IdentifierSource source;
	private StringPair value;

	/**
	 * Initializes the class with a expression.
	 */
	public QualifiedNameHolder(final IdentifierSource exp) {
		this.source = exp;
	}

	/**
	 * Resolves the expression to a pair of name strings.
	 */
	public void resolve()
			throws Exception
	{
		// resolve must run before getResolvedName, which returns null until then.
		final ExpressionBuilder te = IdentifierParser.parse(this.source);
		// Without an alias the pair is (value, "*"); with an alias it is (alias, value).
		if (te.getAlias() == null) {
			// no qualifier
			this.value = new StringPair(te.getValue(), "*");
		}
		else {
			// qualified expression
			this.value = new StringPair(te.getAlias(), te.getValue());
		}
	}

	/**
	 * Returns the token as a pair of strings.
	 *
	 * @return resolved name pair
	 */
	public StringPair getResolvedName() {
		return this.value;
	}
}
