package ZenriRel;

// A node of a parsed formula, and the parser: numbers, 'text', {n} parameters, unary - ! ~, * / %, + -, &, comparisons, AND, OR.
abstract class FormulaParser {
	public static final int ANY = 0;
	public static final int TEXT = 1;
	public static final int NUMBER = 2;
	public static final int BOOLEAN = 3;

	static final int NEGATE = 11;
	static final int NOT = 12;
	static final int COMPLEMENT = 13;

	private final int resultType;

	protected FormulaParser(int resultType) {
		this.resultType = resultType;
	}

	protected abstract Object evaluate(String[] context) throws ParseException;

	public abstract int getArity();

	public int getResultType() {
		return resultType;
	}

	protected boolean isBooleanResult() {
		return resultType == BOOLEAN;
	}

	protected static boolean isNumeric(Object value) {
		if (value instanceof Number || value instanceof Boolean) {
			return true;
		}
		if (value instanceof String) {
			try {
				Double.parseDouble(((String) value).trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	protected static double toNumber(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		return Double.parseDouble(((String) value).trim());
	}

	public static FormulaNode parse(String expression, int resultType) throws ParseException {
		Scanner scanner = new Scanner(expression);
		FormulaParser root = scanner.parseOr();
		if (scanner.peek() != null) {
			throw scanner.error("Unexpected '" + scanner.peek() + "'.");
		}
		return new FormulaNode(root, resultType);
	}

	private static final class Literal extends FormulaParser {
		private final Object value;

		Literal(Object value, int type) {
			super(type);
			this.value = value;
		}

		@Override
		protected Object evaluate(String[] context) {
			return value;
		}

		@Override
		public int getArity() {
			return 0;
		}
	}

	private static final class Parameter extends FormulaParser {
		private final int index;

		Parameter(int index) {
			super(ANY);
			this.index = index;
		}

		@Override
		protected Object evaluate(String[] context) {
			return context != null && index < context.length && context[index] != null ? context[index] : "#Error!";
		}

		@Override
		public int getArity() {
			return index + 1;
		}
	}

	private static final class Binary extends FormulaParser {
		private final String operator;
		private final FormulaParser left;
		private final FormulaParser right;

		Binary(String operator, FormulaParser left, FormulaParser right, int type) {
			super(type);
			this.operator = operator;
			this.left = left;
			this.right = right;
		}

		@Override
		protected Object evaluate(String[] context) throws ParseException {
			Object a = left.evaluate(context);
			Object b = right.evaluate(context);
			if ("#Error!".equals(a) || "#Error!".equals(b)) {
				return "#Error!";
			}
			if (operator.equals("&")) {
				return FormulaNode.toText(a) + FormulaNode.toText(b);
			}
			if (operator.equals("AND") || operator.equals("OR")) {
				Boolean x = toBoolean(a);
				Boolean y = toBoolean(b);
				if (x == null || y == null) {
					return "#Error!";
				}
				return operator.equals("AND") ? x && y : x || y;
			}
			if (getResultType() == BOOLEAN) {
				int c = isNumeric(a) && isNumeric(b)
					? Double.compare(toNumber(a), toNumber(b))
					: FormulaNode.toText(a).compareToIgnoreCase(FormulaNode.toText(b));
				switch (operator) {
				case "=":
					return c == 0;
				case "<>":
					return c != 0;
				case "<":
					return c < 0;
				case "<=":
					return c <= 0;
				case ">":
					return c > 0;
				default:
					return c >= 0;
				}
			}
			if (!isNumeric(a) || !isNumeric(b)) {
				return "#Error!";
			}
			double x = toNumber(a);
			double y = toNumber(b);
			switch (operator) {
			case "+":
				return x + y;
			case "-":
				return x - y;
			case "*":
				return x * y;
			case "/":
				return y == 0 ? "#Error!" : (Object) (x / y);
			default:
				return y == 0 ? "#Error!" : (Object) (x % y);
			}
		}

		private static Boolean toBoolean(Object value) {
			if (isNumeric(value)) {
				return toNumber(value) != 0;
			}
			if (Strings.sameText((String) value, "true")) {
				return Boolean.TRUE;
			}
			return Strings.sameText((String) value, "false") ? Boolean.FALSE : null;
		}

		@Override
		public int getArity() {
			return Math.max(left.getArity(), right.getArity());
		}
	}

	private static final class Scanner {
		private final String text;
		private int pos;

		Scanner(String text) {
			this.text = text == null ? "" : text;
		}

		FormulaParser parseOr() throws ParseException {
			FormulaParser node = parseAnd();
			while (acceptWord("OR") || accept("||")) {
				node = new Binary("OR", node, parseAnd(), BOOLEAN);
			}
			return node;
		}

		private FormulaParser parseAnd() throws ParseException {
			FormulaParser node = parseComparison();
			while (acceptWord("AND") || accept("&&")) {
				node = new Binary("AND", node, parseComparison(), BOOLEAN);
			}
			return node;
		}

		private FormulaParser parseComparison() throws ParseException {
			FormulaParser node = parseConcat();
			String[] operators = { "<>", "!=", "<=", ">=", "==", "=", "<", ">" };
			for (String op : operators) {
				if (accept(op)) {
					String name = op.equals("!=") ? "<>" : op.equals("==") ? "=" : op;
					return new Binary(name, node, parseConcat(), BOOLEAN);
				}
			}
			return node;
		}

		private FormulaParser parseConcat() throws ParseException {
			FormulaParser node = parseAdditive();
			while (peekIs("&") && !peekIs("&&")) {
				accept("&");
				node = new Binary("&", node, parseAdditive(), TEXT);
			}
			return node;
		}

		private FormulaParser parseAdditive() throws ParseException {
			FormulaParser node = parseMultiplicative();
			while (true) {
				if (accept("+")) {
					node = new Binary("+", node, parseMultiplicative(), NUMBER);
				} else if (accept("-")) {
					node = new Binary("-", node, parseMultiplicative(), NUMBER);
				} else {
					return node;
				}
			}
		}

		private FormulaParser parseMultiplicative() throws ParseException {
			FormulaParser node = parseUnary();
			while (true) {
				String op = accept("*") ? "*" : accept("/") ? "/" : accept("%") ? "%" : null;
				if (op == null) {
					return node;
				}
				node = new Binary(op, node, parseUnary(), NUMBER);
			}
		}

		private FormulaParser parseUnary() throws ParseException {
			if (accept("-")) {
				return new UnaryExpression(NEGATE, parseUnary(), NUMBER);
			}
			if (peekIs("!") && !peekIs("!=")) {
				accept("!");
				return new UnaryExpression(NOT, parseUnary(), BOOLEAN);
			}
			if (acceptWord("NOT")) {
				return new UnaryExpression(NOT, parseUnary(), BOOLEAN);
			}
			if (accept("~")) {
				return new UnaryExpression(COMPLEMENT, parseUnary(), NUMBER);
			}
			return parsePrimary();
		}

		private FormulaParser parsePrimary() throws ParseException {
			skipSpaces();
			if (pos >= text.length()) {
				throw error("Unexpected end of expression.");
			}
			char c = text.charAt(pos);
			if (c == '(') {
				pos++;
				FormulaParser node = parseOr();
				if (!accept(")")) {
					throw error("Missing ')'.");
				}
				return node;
			}
			if (c == '\'' || c == '"') {
				return new Literal(readString(c), TEXT);
			}
			if (c == '{') {
				int start = ++pos;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
				if (start == pos || pos >= text.length() || text.charAt(pos) != '}') {
					throw error("Invalid parameter reference.");
				}
				int index = Integer.parseInt(text.substring(start, pos));
				pos++;
				return new Parameter(index);
			}
			if (Character.isDigit(c) || c == '.') {
				int start = pos;
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
					pos++;
				}
				try {
					return new Literal(Double.valueOf(text.substring(start, pos)), NUMBER);
				} catch (NumberFormatException e) {
					pos = start;
					throw error("Invalid number.");
				}
			}
			if (acceptWord("TRUE")) {
				return new Literal(Boolean.TRUE, BOOLEAN);
			}
			if (acceptWord("FALSE")) {
				return new Literal(Boolean.FALSE, BOOLEAN);
			}
			throw error("Unexpected '" + c + "'.");
		}

		private String readString(char quote) throws ParseException {
			int start = pos;
			StringBuilder sb = new StringBuilder();
			pos++;
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c != quote) {
					sb.append(c);
				} else if (pos < text.length() && text.charAt(pos) == quote) {
					sb.append(quote);
					pos++;
				} else {
					return sb.toString();
				}
			}
			pos = start;
			throw error("Unterminated string.");
		}

		String peek() {
			skipSpaces();
			return pos < text.length() ? text.substring(pos, pos + 1) : null;
		}

		private boolean peekIs(String token) {
			skipSpaces();
			return text.startsWith(token, pos);
		}

		private boolean accept(String token) {
			if (peekIs(token)) {
				pos += token.length();
				return true;
			}
			return false;
		}

		private boolean acceptWord(String word) {
			skipSpaces();
			int end = pos + word.length();
			if (text.regionMatches(true, pos, word, 0, word.length())
				&& (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
				pos = end;
				return true;
			}
			return false;
		}

		private void skipSpaces() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		ParseException error(String message) {
			return new ParseException("formula", message, pos + 1);
		}
	}
}
