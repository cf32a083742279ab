/*
 * Rewrites a parsed SQL tree for a target dialect by hooking into the SchemaRewriter traversal.
 * Table qualifiers on field references and table identifiers go through SchemaResolver.stripParts
 * with the dialect code. INDEXOF calls become INSTR minus one, in both expression and element
 * positions. Typed literals lose their reference text unless keepColumnAlias is set, and bit
 * 'true'/'false' becomes '1'/'0'. Each override passes its possibly replaced node on to the
 * superclass, except the INDEXOF branches, which return directly.
 */
package ZenriRel;

public class FunctionRewriter extends SchemaRewriter {

	/**
	 * Dialect code handed to stripParts for every table and field qualifier.
	 */
	private int dialectCode = -1;

	/**
	 * When false, rewriteReference clears each non-empty reference text; set it through
	 * setKeepColumnAlias before rewriting.
	 */
	private boolean keepColumnAlias = false;

	public FunctionRewriter(SchemaResolver options, int databaseCode, boolean replaceValue, boolean escapeFlowControl) {
		super(options, replaceValue, escapeFlowControl);
		dialectCode = databaseCode;
	}

	public void setKeepColumnAlias(boolean value) {
		this.keepColumnAlias = value;
	}

	@Override
	protected FieldExpression rewriteExpression(FieldExpression node) throws Exception {
		if (node instanceof FieldExpression2 && node.getTable() != null) {
			SqlIdentifier xformedTable = SchemaResolver.stripParts(node.getTable(), dialectCode);
			// Only a different returned instance counts as a change; if the same object comes
			// back, the node is kept as is.
			if (xformedTable != node.getTable()) {
				// A ValueExpression is rebuilt from the table alone. Other field nodes keep their
				// name and options, plus the alias when isFlag is set.
				if (node instanceof ValueExpression) {
					node = new ValueExpression(xformedTable);
				}
				else if (node.isFlag()) {
					node = new FieldExpression2(xformedTable, node.getName(), node.getAlias(), node.getOptions());
				}
				else {
					node = new FieldExpression2(xformedTable, node.getName(), node.getOptions());
				}
			}
		}
		else if (node instanceof FunctionCall) {
			FunctionCall functionCall = (FunctionCall) node;
			// INDEXOF(...) becomes INSTR(...) - 1.
			if (StringUtils.equalsIgnoreCase(functionCall.getName(), "INDEXOF")) {
				FunctionCall instrCall = new FunctionCall("INSTR", 
					functionCall.getArgs(), 
					functionCall.getDistinct(), 
					functionCall.getFilter(), 
					functionCall.getWindow());
				// Example: INDEXOF(s, 'b') yields INSTR(s, 'b') - 1, so INSTR's one-based position
				// 2 becomes 1.
				ArithmeticExpression instrMinus = new ArithmeticExpression(ArithmeticOperator.MINUS, instrCall, 
					new LiteralExpression(ValueType.NUMBER, "1"));
				// The result is wrapped in SourcedExpression and returned directly, skipping
				// super.rewriteExpression for this node.
				return new SourcedExpression(instrMinus);
			}
		}
		return super.rewriteExpression(node);
	}

	@Override
	protected SqlIdentifier rewriteTable(SqlIdentifier node) throws Exception {
		// Whether or not stripParts changes the identifier, the superclass rewrite still runs on
		// the resulting one.
		SqlIdentifier xformed = SchemaResolver.stripParts(node, dialectCode);
		if (xformed != node) {
			return super.rewriteTable(xformed);
		}
		return super.rewriteTable(node);
	}

	@Override
	protected AbstractElement rewriteElement(AbstractElement node) throws Exception {
		if (node instanceof FunctionCall) {
			FunctionCall functionCall = (FunctionCall) node;
			// INDEXOF(...) becomes INSTR(...) - 1.
			if (StringUtils.equalsIgnoreCase(functionCall.getName(), "INDEXOF")) {
				FunctionCall instrCall = new FunctionCall("INSTR",
					functionCall.getArgs(),
					functionCall.getDistinct(),
					functionCall.getFilter(),
					functionCall.getWindow());
				ArithmeticExpression instrMinus = new ArithmeticExpression(ArithmeticOperator.MINUS, instrCall,
					new LiteralExpression(ValueType.NUMBER, "1"));
				// Element positions get the same rewrite, returned without the wrapper and without
				// the superclass step.
				return instrMinus;
			}
		}
		return super.rewriteElement(node);
	}

	@Override
	protected TypedLiteral rewriteReference(TypedLiteral node) throws Exception {
		if (!keepColumnAlias && !StringUtils.isEmpty(node.text)) {
			// unmark the reference.
			node.text = "";
		}
		if (!StringUtils.isEmpty(node.typeName)) {
			// Bit literals given as 'true'/'false' are translated to '1'/'0'.
			if (StringUtils.equalsIgnoreCase(node.typeName, "bit")) {
				// Comparison ignores case, so 'TRUE' also becomes '1'. Any other literal, such as
				// '1' itself, passes through unchanged.
				if (StringUtils.equalsIgnoreCase(node.literal, "true")) {
					node.literal = "1";
				} else if (StringUtils.equalsIgnoreCase(node.literal, "false")) {
					node.literal = "0";
				}
			}
		}
		return super.rewriteReference(node);
	}
}
