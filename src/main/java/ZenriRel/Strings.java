package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/** Static string, number, path and file helpers shared by the whole driver. */
public final class Strings {

	public static final String NEWLINE = System.lineSeparator();

	public static final Locale INVARIANT = Locale.ROOT;

	private Strings() {
	}


	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean L(String s) {
		return isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String defaultIfEmpty(String s, String defaultValue) {
		return isEmpty(s) ? defaultValue : s;
	}

	public static String ifEmpty(String s, String defaultValue) {
		return defaultIfEmpty(s, defaultValue);
	}

	public static String orDefault(String s, String defaultValue) {
		return defaultIfEmpty(s, defaultValue);
	}

	public static String coalesce(String first, String second) {
		return defaultIfEmpty(first, second);
	}

	public static String firstNonEmpty(String first, String second) {
		return defaultIfEmpty(first, second);
	}

	public static String nullIfEmpty(String s, String defaultValue) {
		return defaultIfEmpty(s, defaultValue);
	}

	public static String defaultIfNull(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	public static String valueOrDefault(String s, String defaultValue) {
		return defaultIfNull(s, defaultValue);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}


	public static boolean equalsIgnoreCase(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equalsIgnoreCase(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	public static boolean sameText(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean sameText(String a, String b, boolean ignoreCase) {
		return equalsIgnoreCase(a, b, ignoreCase);
	}

	public static boolean isEqual(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean areEqual(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equal(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equals(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equalsSafe(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equalsNullSafe(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean namesEqual(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean sameName(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean equalsName(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean matchesName(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean matchesIgnoreCase(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static boolean matches(String a, String b) {
		return equalsIgnoreCase(a, b, true);
	}

	public static int compareIgnoreCase(String a, String b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return a.compareToIgnoreCase(b);
	}

	public static boolean matchesAt(String a, int offsetA, String b, int offsetB) {
		if (a == null || b == null) {
			return a == b;
		}
		if (offsetA > a.length() || offsetB > b.length()) {
			return false;
		}
		int length = a.length() - offsetA;
		return length == b.length() - offsetB && a.regionMatches(true, offsetA, b, offsetB, length);
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		if (s == null || prefix == null) {
			return false;
		}
		return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		if (s == null || suffix == null || suffix.length() > s.length()) {
			return false;
		}
		return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}


	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null) {
			return false;
		}
		if (!ignoreCase) {
			return s.contains(part);
		}
		for (int i = 0; i + part.length() <= s.length(); i++) {
			if (s.regionMatches(true, i, part, 0, part.length())) {
				return true;
			}
		}
		return false;
	}

	public static boolean p(String s, String part) {
		return contains(s, part, true);
	}

	public static boolean containsIgnoreCase(String s, String part, boolean ignoreCase) {
		return contains(s, part, ignoreCase);
	}

	public static boolean containsAny(String s, String[] parts) {
		if (parts != null) {
			for (String part : parts) {
				if (contains(s, part, true)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean contains(String[] values, String value) {
		return contains(values, value, false);
	}

	public static boolean contains(String[] values, String value, boolean ignoreCase) {
		if (values != null) {
			for (String v : values) {
				if (equalsIgnoreCase(v, value, ignoreCase)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean containsIgnoreCase(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean containsValue(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean matches(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static int indexOf(String[] values, String value) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (equalsIgnoreCase(values[i], value, true)) {
					return i;
				}
			}
		}
		return -1;
	}


	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase(Locale.ENGLISH);
	}

	public static String toLower(String s) {
		return toLowerCase(s);
	}

	public static String normalize(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
	}

	public static String normalizeKey(String s) {
		return normalize(s);
	}

	public static String normalizeName(String s) {
		if (s == null) {
			return null;
		}
		String name = s.trim();
		if (name.length() >= 2) {
			char first = name.charAt(0);
			char last = name.charAt(name.length() - 1);
			if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
				name = name.substring(1, name.length() - 1);
			}
		}
		return name;
	}

	public static String canonicalKey(String s) {
		return normalize(s).replace('\\', '/');
	}

	public static String toIdentifier(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_') {
				sb.append(c);
			} else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '_') {
				sb.append('_');
			}
		}
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '_' && !s.endsWith("_")) {
			sb.setLength(sb.length() - 1);
		}
		if (sb.length() > 0 && Character.isDigit(sb.charAt(0))) {
			sb.insert(0, 'X');
		}
		return sb.toString();
	}

	public static String toApiName(String label) {
		return toIdentifier(label);
	}

	public static String toXmlName(String name) {
		if (isEmpty(name)) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean valid = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			sb.append(valid ? c : '_');
		}
		return sb.toString();
	}

	public static String nameOf(Object function) {
		if (function == null) {
			return "";
		}
		String name = function.getClass().getSimpleName();
		int end = name.length();
		while (end > 0 && Character.isDigit(name.charAt(end - 1))) {
			end--;
		}
		name = name.substring(0, end);
		if (name.endsWith("Function") && name.length() > "Function".length()) {
			name = name.substring(0, name.length() - "Function".length());
		}
		return name.toLowerCase(Locale.ENGLISH);
	}

	public static String functionName(Object function) {
		return nameOf(function);
	}

	public static String e(Object function) {
		return nameOf(function);
	}

	public static String labelOf(ColumnInfo column, String defaultLabel) {
		if (column == null || column.getColumn() == null) {
			return defaultLabel;
		}
		return defaultIfEmpty(column.getColumn().getLabel(), defaultLabel);
	}


	public static String[] split(String s, String delimiter) {
		return split(s, false, delimiter);
	}

	public static String[] split(String s, boolean removeEmpty, String delimiter) {
		if (s == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		if (isEmpty(delimiter)) {
			parts.add(s);
		} else {
			int start = 0;
			int pos;
			while ((pos = s.indexOf(delimiter, start)) != -1) {
				parts.add(s.substring(start, pos));
				start = pos + delimiter.length();
			}
			parts.add(s.substring(start));
		}
		if (removeEmpty) {
			parts.removeIf(String::isEmpty);
		}
		return parts.toArray(new String[0]);
	}

	public static String[] splitByChar(String s, char delimiter) {
		return split(s, false, String.valueOf(delimiter));
	}

	public static String[] splitLine(String line, String delimiter) {
		List<String> values = new ArrayList<String>();
		if (line == null) {
			return new String[0];
		}
		String sep = isEmpty(delimiter) ? "," : delimiter;
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i += 2;
					continue;
				}
				if (c == '"') {
					quoted = false;
				} else {
					cell.append(c);
				}
				i++;
			} else if (c == '"' && cell.length() == 0) {
				quoted = true;
				i++;
			} else if (line.startsWith(sep, i)) {
				values.add(cell.toString());
				cell.setLength(0);
				i += sep.length();
			} else {
				cell.append(c);
				i++;
			}
		}
		values.add(cell.toString());
		return values.toArray(new String[0]);
	}

	public static String join(String separator, String[] parts) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			if (parts[i] != null) {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	public static ArrayList<String> join(String[] parts) {
		ArrayList<String> list = new ArrayList<String>();
		addAll(list, parts);
		return list;
	}

	public static String toDelimitedText(Vector rows, String delimiter, boolean quoteAll) {
		String sep = isEmpty(delimiter) ? "," : delimiter;
		StringBuilder sb = new StringBuilder();
		for (Object row : rows) {
			List<?> cells = row instanceof List ? (List<?>) row : Collections.singletonList(row);
			for (int i = 0; i < cells.size(); i++) {
				if (i > 0) {
					sb.append(sep);
				}
				Object cell = cells.get(i);
				sb.append(quoteCell(cell == null ? "" : cell.toString(), sep, quoteAll));
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public static String escapeDelimiter(String value, String delimiter, boolean quote) {
		if (value == null || isEmpty(delimiter)) {
			return value;
		}
		if (quote) {
			return quoteCell(value, delimiter, false);
		}
		return replace(value, delimiter, "\\" + delimiter);
	}

	private static String quoteCell(String value, String delimiter, boolean always) {
		boolean needed = always || value.contains(delimiter) || value.indexOf('"') != -1
				|| value.indexOf('\r') != -1 || value.indexOf('\n') != -1;
		return needed ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}


	public static String replace(String s, String target, String replacement) {
		if (s == null || isEmpty(target)) {
			return s;
		}
		return s.replace(target, replacement == null ? "" : replacement);
	}

	public static String replaceToken(String s, String token, String value) {
		return replace(s, token, value);
	}

	public static String replacePattern(String s, String regex, String replacement) {
		if (s == null || regex == null) {
			return s;
		}
		return s.replaceAll(regex, java.util.regex.Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}

	public static String pad(String s, int width, boolean padRight) {
		String value = s == null ? "" : s;
		if (value.length() >= width) {
			return value;
		}
		String spaces = " ".repeat(width - value.length());
		return padRight ? value + spaces : spaces + value;
	}


	public static String format(String pattern, Object... args) {
		return format(pattern, true, args);
	}

	public static String s(String pattern, String arg) {
		return format(pattern, arg);
	}

	public static String format(String pattern, boolean literalQuotes, Object[] args) {
		if (pattern == null) {
			return null;
		}
		Object[] values = args == null ? new Object[0] : args;
		if (!literalQuotes) {
			return new MessageFormat(pattern, Locale.ENGLISH).format(values);
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i + 1) : -1;
			if (close > i + 1) {
				String index = pattern.substring(i + 1, close);
				if (index.chars().allMatch(Character::isDigit) && Integer.parseInt(index) < values.length) {
					sb.append(values[Integer.parseInt(index)]);
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String formatMessage(String pattern, String[] args) {
		return format(pattern, true, (Object[]) args);
	}

	public static String formatMessage(String pattern, boolean literalQuotes, Object... args) {
		return format(pattern, literalQuotes, args);
	}


	public static String getErrorMessage(Throwable t) {
		return t == null ? null : ApiException.getErrorMessage(t);
	}

	public static String messageOf(Throwable t) {
		return t == null ? null : ApiException.getTrimmedMessage(t, true);
	}

	public static String getMessage(Throwable t) {
		return messageOf(t);
	}

	public static String errorMessage(Throwable t) {
		return messageOf(t);
	}

	public static String exceptionMessage(Throwable t) {
		return messageOf(t);
	}

	public static String a(Throwable t) {
		return messageOf(t);
	}

	public static String describe(Throwable t) {
		if (t == null) {
			return null;
		}
		String message = messageOf(t);
		return isEmpty(message) ? t.toString() : message;
	}

	public static String stackTrace(Throwable t) {
		if (t == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}


	public static boolean toBoolean(String s, boolean defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		String v = s.trim().toLowerCase(Locale.ENGLISH);
		switch (v) {
		case "true":
		case "yes":
		case "on":
		case "1":
			return true;
		case "false":
		case "no":
		case "off":
		case "0":
			return false;
		default:
			return defaultValue;
		}
	}

	public static boolean parseBoolean(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static boolean parseBooleanOrDefault(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static boolean toBooleanOrDefault(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static boolean isTrue(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static boolean c(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static String toText(boolean value) {
		return value ? "true" : "false";
	}

	public static String fromBoolean(boolean value) {
		return toText(value);
	}

	public static String toBooleanValue(boolean value) {
		return toText(value);
	}

	public static String toText(String value, boolean trim) {
		return value == null ? null : (trim ? value.trim() : value);
	}

	public static String asText(Object value) {
		return value == null ? null : value.toString();
	}

	public static String asString(Object value) {
		return asText(value);
	}

	public static String toStringValue(Object value) {
		return asText(value);
	}

	public static String valueOf(int value) {
		return Integer.toString(value);
	}

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	public static String doubleToString(double value) {
		return Double.toString(value);
	}

	public static String formatNumber(double value) {
		return Double.toString(value);
	}

	public static String formatDecimal(java.math.BigDecimal value) {
		return value == null ? null : value.toPlainString();
	}

	public static int toInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static int parseInt(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static int parseIntOrDefault(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static int toIntOrDefault(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static long parseLong(String s, long defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static double toDouble(String s, double defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static double toDouble(String s, double defaultValue, Locale locale) {
		if (isBlank(s)) {
			return defaultValue;
		}
		String text = s.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = NumberFormat.getNumberInstance(locale == null ? INVARIANT : locale).parse(text, position);
		return number == null || position.getIndex() != text.length() ? defaultValue : number.doubleValue();
	}

	public static byte[] toBytes(String s, String charset) {
		return s == null ? null : s.getBytes(Charset.forName(charset));
	}

	public static String bytesToString(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] decodeBytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] decodeBase64(String s) {
		return s == null ? null : Base64.getMimeDecoder().decode(s);
	}

	public static String decodeBase64String(String s) {
		return bytesToString(decodeBase64(s));
	}


	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
			case '\'':
			case '"':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escape(String s, char[] special, char escapeChar) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == escapeChar || isIn(c, special)) {
				sb.append(escapeChar);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String unescape(String s, char[] special, char escapeChar) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == escapeChar && i + 1 < s.length()
					&& (s.charAt(i + 1) == escapeChar || isIn(s.charAt(i + 1), special))) {
				c = s.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isIn(char c, char[] chars) {
		if (chars != null) {
			for (char x : chars) {
				if (x == c) {
					return true;
				}
			}
		}
		return false;
	}

	public static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		return htmlEncode(s).replace("\r\n", "\n").replace("\n", "<br>\n");
	}

	public static String unescape(String s) {
		if (s == null || s.indexOf('&') == -1) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end > i + 1 && end - i <= 10) {
				String decoded = decodeEntity(s.substring(i + 1, end));
				if (decoded != null) {
					sb.append(decoded);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String decodeEntity(String entity) {
		switch (entity) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		case "nbsp":
			return "\u00a0";
		default:
			break;
		}
		try {
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			}
			if (entity.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			}
		} catch (IllegalArgumentException ex) {
			return null;
		}
		return null;
	}

	public static String unescapeContent(String s) {
		return unescape(s);
	}

	public static String unescapeJson(String s) {
		if (s == null || s.indexOf('\\') == -1) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				if (i + 4 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					sb.append(n);
				}
				break;
			default:
				sb.append(n);
			}
		}
		return sb.toString();
	}

	public static String urlEncode(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static String encode(String s) {
		return urlEncode(s);
	}


	public static <K> Enumeration<K> keys(Map<K, ?> map) {
		return Collections.enumeration(new ArrayList<K>(map.keySet()));
	}

	public static String[] keys(HashMap<Object, List<Object>> map) {
		String[] keys = new String[map.size()];
		int i = 0;
		for (Object key : map.keySet()) {
			keys[i++] = String.valueOf(key);
		}
		return keys;
	}

	public static <K> Enumeration<K> keysOf(Map<K, ?> map) {
		return keys(map);
	}

	public static List<String> sortedKeys(Map<String, ?> map, boolean ignoreCase) {
		List<String> keys = new ArrayList<String>(map.keySet());
		keys.sort(ignoreCase ? String.CASE_INSENSITIVE_ORDER : Comparator.<String>naturalOrder());
		return keys;
	}

	public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
		list.sort(comparator);
	}

	public static String[] toArray(List<String> list) {
		return list == null ? new String[0] : list.toArray(new String[0]);
	}

	public static void addAll(List<String> list, String[] values) {
		if (values != null) {
			Collections.addAll(list, values);
		}
	}

	public static void copyProperties(PropertyMap source, PropertyMap target, boolean overwrite) {
		if (source == null || target == null) {
			return;
		}
		for (String name : source.keys()) {
			if (!overwrite && target.count(name) > 0) {
				continue;
			}
			target.remove(name);
			for (int i = 0, n = source.count(name); i < n; i++) {
				target.add(name, source.get(name, i));
			}
		}
	}

	public static void copyConfig(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyProperties(source, target, overwrite);
	}

	public static void copyAttributes(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyProperties(source, target, overwrite);
	}

	public static void configureErrorPaths(PropertyMap args, String[] messagePaths, String[] codePaths,
			String[] codeFallbackPaths, String[] retryableCodes, String codeMatch, String messageEncoding,
			String messagePattern, String codePattern) {
		putAll(args, "errormessagepath", messagePaths);
		putAll(args, "errorcodepath", codePaths);
		putAll(args, "errorcodefallbackpath", codeFallbackPaths);
		putAll(args, "retryableerrorcodes", retryableCodes);
		putAll(args, "errorcodematch", codeMatch == null ? null : new String[] {codeMatch});
		putAll(args, "errormessageencoding", messageEncoding == null ? null : new String[] {messageEncoding});
		putAll(args, "errormessagepattern", messagePattern == null ? null : new String[] {messagePattern});
		putAll(args, "errorcodepattern", codePattern == null ? null : new String[] {codePattern});
	}

	private static void putAll(PropertyMap map, String name, String[] values) {
		if (values == null) {
			return;
		}
		map.remove(name);
		for (String value : values) {
			map.add(name, value);
		}
	}


	public static String newUuid() {
		return UUID.randomUUID().toString();
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String uniqueId() {
		return newId();
	}


	public static String combinePath(String dir, String name) {
		if (isEmpty(dir)) {
			return name == null ? "" : name;
		}
		if (isEmpty(name)) {
			return dir.endsWith("/") || dir.endsWith("\\") ? dir : dir + File.separator;
		}
		boolean dirSep = dir.endsWith("/") || dir.endsWith("\\");
		boolean nameSep = name.startsWith("/") || name.startsWith("\\");
		if (dirSep && nameSep) {
			return dir + name.substring(1);
		}
		return dirSep || nameSep ? dir + name : dir + File.separator + name;
	}

	public static String joinPath(String dir, String name) {
		return combinePath(dir, name);
	}

	public static String qualify(String file, String dir) {
		return combinePath(dir, file);
	}

	public static boolean needsQualification(String path) {
		if (isEmpty(path)) {
			return false;
		}
		return path.endsWith("/") || path.endsWith("\\") || new File(path).isDirectory() || isEmpty(getExtension(path));
	}

	public static String normalizePath(String path) {
		return path == null ? null : Paths.get(path).normalize().toString();
	}

	public static String getParentPath(String path) {
		if (path == null) {
			return null;
		}
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return pos == -1 ? "" : path.substring(0, pos);
	}

	public static String pathPart(String path) {
		return getParentPath(path);
	}

	public static String getFileName(String path) throws IOException {
		if (path == null) {
			return null;
		}
		return new File(path).getCanonicalFile().getName();
	}

	public static String getBaseName(String path) {
		if (path == null) {
			return null;
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	public static String normalizeExtension(String extension) {
		if (extension == null) {
			return "";
		}
		String ext = extension.trim();
		while (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		return ext.toLowerCase(Locale.ENGLISH);
	}

	public static String getCanonicalPath(String path) throws ApiException3 {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException | RuntimeException ex) {
			throw new ApiException3("Strings", "Cannot resolve the path '" + path + "': " + messageOf(ex), ex);
		}
	}

	public static String getJarDirectory(String location) {
		if (location == null) {
			return null;
		}
		String path = location;
		int bang = path.indexOf('!');
		if (bang != -1) {
			path = path.substring(0, bang);
		}
		if (path.startsWith("jar:")) {
			path = path.substring(4);
		}
		if (path.startsWith("file:")) {
			path = path.substring(5);
		}
		path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
		return getParentPath(path);
	}

	public static String getTempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String getTempPath() {
		return getTempDirectory();
	}

	public static String getSystemProperty(String name, String defaultValue) {
		try {
			return System.getProperty(name, defaultValue);
		} catch (SecurityException ex) {
			return defaultValue;
		}
	}

	public static boolean exists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return isFile(path);
	}

	public static boolean isFile(String path) {
		return !isEmpty(path) && new File(path).isFile();
	}

	public static boolean isFileReference(String name) {
		return name != null && !name.contains("||");
	}

	public static void validate(String content) throws ApiException3 {
		if (isEmpty(content)) {
			throw new ApiException3("Strings", "The request is neither an existing file nor inline content.");
		}
	}

	public static void createDirectory(String path) throws ApiException3 {
		try {
			Files.createDirectories(Paths.get(path));
		} catch (IOException | RuntimeException ex) {
			throw new ApiException3("Strings", "Cannot create the directory '" + path + "': " + messageOf(ex), ex);
		}
	}

	public static void deleteFile(String path) throws ApiException3 {
		try {
			Files.deleteIfExists(Paths.get(path));
		} catch (IOException | RuntimeException ex) {
			throw new ApiException3("Strings", "Cannot delete the file '" + path + "': " + messageOf(ex), ex);
		}
	}

	public static void deleteDirectory(String path) throws ApiException3 {
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child.getPath());
				} else {
					deleteFile(child.getPath());
				}
			}
		}
		deleteFile(path);
	}

	public static void copyFile(String source, String target, boolean overwrite) throws ApiException3 {
		try {
			Path to = Paths.get(target);
			if (overwrite) {
				Files.copy(Paths.get(source), to, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.copy(Paths.get(source), to);
			}
		} catch (IOException | RuntimeException ex) {
			throw new ApiException3("Strings", "Cannot copy '" + source + "' to '" + target + "': " + messageOf(ex), ex);
		}
	}

	public static URL getResource(String name) {
		return Strings.class.getResource(name);
	}

	public static String readResource(String name, String charset) throws IOException {
		InputStream in = Strings.class.getResourceAsStream(name);
		if (in == null) {
			File file = new File(name);
			in = file.exists() ? Files.newInputStream(file.toPath()) : new URL(name).openStream();
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return new String(out.toByteArray(), Charset.forName(charset));
		}
	}


	public static void waitOn(Object lock) throws ApiException3 {
		waitOn(lock, 0, true);
	}

	public static void waitOn(Object lock, int millis) throws ApiException3 {
		waitOn(lock, millis, true);
	}

	public static void waitOn(Object lock, int millis, boolean throwOnInterrupt) throws ApiException3 {
		synchronized (lock) {
			try {
				lock.wait(Math.max(millis, 0));
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				if (throwOnInterrupt) {
					throw new ApiException3("Strings", "The wait was interrupted.", ex);
				}
			}
		}
	}

	public static void waitFor(Object lock, int millis, boolean throwOnInterrupt) throws ApiException3 {
		waitOn(lock, millis, throwOnInterrupt);
	}

	public static void waitQuietly(Object lock, int millis) {
		synchronized (lock) {
			try {
				lock.wait(Math.max(millis, 0));
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void notifyAllOn(Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
