/*
 * Splits dotted and bracketed path expressions into tokens and hands them out one at a time.
 * setPath tokenizes the whole string and rewinds the cursor, after which next returns tokens in
 * order and then null. Before any setPath, next also returns null. isPathExpression is a separate
 * static test of whether a string looks like such a path.
 */
package ZenriRel;

import java.util.Vector;

class PathTokenizer {

	private Vector<String>	tokens	= null;
	private int				index	= 0;

	public void setPath(final String path) {
		tokens = tokenize(path);
		index = 0;
	}

	public String next() {
		return tokens != null && hasNext() ? tokens.get(index++) : null;
	}

	public boolean hasNext() {
		return tokens != null && index < tokens.size();
	}

	/**
	 * A leading $ makes a path and a leading / does not; otherwise a ['...'] pair or a first dot
	 * that is not leading, not trailing and not followed by '.' or '/' makes one, so "a.b" is true
	 * but "../x" and "a." are false.
	 */
	public static boolean isPathExpression(final String expression) {
		if (StringUtil2.isEmpty(expression)) {
			return false;
		} else if (expression.charAt(0) == '$') {
			return true;
		} else if (expression.charAt(0) == '/') {
			return false;
		} else if (expression.indexOf("['") >= 0 && expression.indexOf("']") > 0) {
			return true;
		} else {
			final int i = expression.indexOf('.');
			if (i > 0 && expression.length() > i + 1 && (expression.charAt(i + 1) != '.' && expression.charAt(i + 1) != '/')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dots split segments and a second dot in a row adds a ".." token, so "a..b" gives a, .., b.
	 * Quotes are skipped as a unit, so dots inside them do not split: "a['x.y']" gives a, x.y
	 * (quotes stripped), while "a[0]" gives a, [0] (brackets kept).
	 */
	private static Vector<String> tokenize(final String expression) {
		final Vector<String> tokens = new Vector<String>();
		int start = 0;
		int i = 0;
		final int length = expression.length();
		char last = '0';
		char c;

		if (length <= 0) {
			return tokens;
		}

		for (; i < length; i++) {
			c = expression.charAt(i);
			switch (c) {
			case '.':
				if (last == '.') {
					tokens.add("..");
				} else if (i - start > 0) {
					tokens.add(StringUtil2.substring(expression, start, i));
				}
				start = i + 1;
				break;
			case '[':
				if (i - start > 0) {
					tokens.add(StringUtil2.substring(expression, start, i));
				}
				start = i;
				break;
			case ']':
				if (last == '\'') {
					tokens.add(StringUtil2.substring(expression, start + 2, i - 1));
				} else {
					tokens.add(StringUtil2.substring(expression, start, i + 1));
				}
				start = i + 1;
				break;
			case '\'':
				// skip to the closing quote
				for (int j = i + 1; j < length; j++) {
					if (expression.charAt(j) != '\'') {
						continue;
					}
					i = j;
					break;
				}
				break;
			}
			last = c;
		}
		if (start < length) {
			tokens.add(StringUtil2.substring(expression, start));
		}
		return tokens;
	}
}
