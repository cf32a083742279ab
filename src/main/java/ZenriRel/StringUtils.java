package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StringUtils {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	private StringUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	public static boolean L(String s) {
		return isNullOrEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String ifEmpty(String s, String defaultValue) {
		return isNullOrEmpty(s) ? defaultValue : s;
	}

	public static String defaultIfEmpty(String s, String defaultValue) {
		return ifEmpty(s, defaultValue);
	}

	public static String valueOrDefault(String s, String defaultValue) {
		return ifEmpty(s, defaultValue);
	}

	public static String defaultIfBlank(String s, String defaultValue) {
		return isBlank(s) ? defaultValue : s;
	}

	public static String defaultString(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	public static String defaultIfNull(String s, String defaultValue) {
		return defaultString(s, defaultValue);
	}

	public static String coalesce(String first, String second) {
		return first != null ? first : second;
	}

	public static String k(String value, String fallback) {
		return coalesce(value, fallback);
	}

	public static String firstNonEmpty(String... values) {
		if (values != null) {
			for (String v : values) {
				if (!isNullOrEmpty(v)) {
					return v;
				}
			}
		}
		return null;
	}

	public static void requireNonEmpty(String value, String message) throws ApiException3 {
		if (isNullOrEmpty(value)) {
			throw new ApiException3("StringUtils", message);
		}
	}

	public static boolean equals(String a, String b) {
		return equals(a, b, false);
	}

	public static boolean equals(String a, String b, boolean ignoreCase) {
		return Strings.equalsIgnoreCase(a, b, ignoreCase);
	}

	public static boolean isEqual(String a, String b) {
		return equals(a, b, false);
	}

	public static boolean equalsSafe(String a, String b) {
		return equals(a, b, false);
	}

	public static boolean areEqual(String a, String b) {
		return equals(a, b, false);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return equals(a, b, true);
	}

	public static boolean isEqualNoCase(String a, String b) {
		return equals(a, b, true);
	}

	public static boolean sameIgnoreCase(String a, String b) {
		return equals(a, b, true);
	}

	public static boolean matchesIgnoreCase(String a, String b) {
		return equals(a, b, true);
	}

	public static boolean textEquals(String a, String b) {
		return equals(a, b, true);
	}

	public static boolean regionEquals(String a, int offsetA, String b, int offsetB) {
		if (a == null || b == null || offsetA < 0 || offsetB < 0 || offsetA > a.length() || offsetB > b.length()) {
			return false;
		}
		int len = a.length() - offsetA;
		return len == b.length() - offsetB && a.regionMatches(offsetA, b, offsetB, len);
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return Strings.startsWith(s, prefix, ignoreCase);
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		return Strings.endsWith(s, suffix, ignoreCase);
	}

	public static boolean contains(String s, String part) {
		return contains(s, part, false);
	}

	public static boolean contains(String s, String part, boolean ignoreCase) {
		return Strings.contains(s, part, ignoreCase);
	}

	public static boolean containsIgnoreCase(String s, String part) {
		return contains(s, part, true);
	}

	public static boolean p(String s, String part) {
		return contains(s, part, true);
	}

	public static boolean contains(String[] values, String value, boolean ignoreCase) {
		return Strings.contains(values, value, ignoreCase);
	}

	public static boolean containsName(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean containsValue(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean arrayContains(String[] values, String value, boolean ignoreCase) {
		return contains(values, value, ignoreCase);
	}

	public static boolean isOneOf(String[] values, String value) {
		return contains(values, value, true);
	}

	public static int indexOf(String[] values, String value) {
		return Strings.indexOf(values, value);
	}

	public static String toLower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ROOT);
	}

	public static String toLowerCase(String s) {
		return toLower(s);
	}

	public static String toUpper(String s) {
		return s == null ? "" : s.toUpperCase(Locale.ROOT);
	}

	public static String capitalize(String s) {
		return s == null || s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
	}

	public static String normalize(String s) {
		return Strings.normalize(s);
	}

	public static String normalize(String s, boolean unquote) {
		String v = cleanValue(s, unquote);
		return v == null ? "" : v;
	}

	public static String normalizeKey(String s) {
		return Strings.normalizeKey(s);
	}

	public static String toLookupKey(String s) {
		return toLower(s);
	}

	public static String toKey(String s) {
		return toLower(s);
	}

	public static String normalizeName(String name) {
		return Strings.normalizeName(name);
	}

	public static String qualifyName(String name, String defaultName) {
		return ifEmpty(name, defaultName);
	}

	public static String cleanValue(String value, boolean unquote) {
		if (value == null) {
			return null;
		}
		String s = value.trim();
		if (unquote && s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			s = Strings.unescapeJson(s.substring(1, s.length() - 1));
		}
		return s;
	}

	public static String replace(String s, String target, String replacement) {
		if (s == null || isNullOrEmpty(target)) {
			return s;
		}
		return s.replace(target, replacement == null ? "" : replacement);
	}

	public static String replaceAll(String s, String target, String replacement) {
		return replace(s, target, replacement);
	}

	public static String[] split(String s, String separator) {
		return split(s, false, separator);
	}

	public static String[] split(String s, char separator) {
		return split(s, false, String.valueOf(separator));
	}

	public static String[] split(String s, boolean trim, char separator) {
		return split(s, trim, String.valueOf(separator));
	}

	public static String[] splitOnChar(String s, boolean trim, char separator) {
		return split(s, trim, String.valueOf(separator));
	}

	public static String[] splitOn(String s, String separator) {
		return split(s, false, separator);
	}

	public static String[] split(String s, boolean trim, String separator) {
		if (isNullOrEmpty(s)) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		if (isNullOrEmpty(separator)) {
			parts.add(s);
		} else {
			int start = 0;
			int pos;
			while ((pos = s.indexOf(separator, start)) >= 0) {
				parts.add(s.substring(start, pos));
				start = pos + separator.length();
			}
			parts.add(s.substring(start));
		}
		if (trim) {
			for (int i = 0; i < parts.size(); i++) {
				parts.set(i, parts.get(i).trim());
			}
		}
		int size = parts.size();
		while (size > 0 && parts.get(size - 1).length() == 0) {
			size--;
		}
		return parts.subList(0, size).toArray(new String[0]);
	}

	public static String join(String separator, String[] values) {
		return values == null ? "" : String.join(separator == null ? "" : separator, Arrays.asList(values));
	}

	public static String a(String separator, List<?> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(values.get(i));
			}
		}
		return sb.toString();
	}

	public static void addAll(List<String> list, String[] values) {
		Strings.addAll(list, values);
	}

	public static ArrayList<String> toList(String[] values) {
		ArrayList<String> list = new ArrayList<String>();
		addAll(list, values);
		return list;
	}

	public static String[] toArray(List<String> values) {
		return Strings.toArray(values);
	}

	public static String[] toStringArray(List<String> values) {
		return toArray(values);
	}

	public static String[] sort(String[] values) {
		String[] sorted = values == null ? new String[0] : values.clone();
		Arrays.sort(sorted, (x, y) -> x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y)));
		return sorted;
	}

	private static List<String> keyList(Map<?, ?> map) {
		List<String> keys = new ArrayList<String>();
		if (map != null) {
			for (Object key : map.keySet().toArray()) {
				keys.add(key == null ? null : key.toString());
			}
		}
		return keys;
	}

	public static Enumeration<?> keys(Map<?, ?> map) {
		return Strings.keys(map == null ? Collections.emptyMap() : map);
	}

	public static Enumeration<?> keysEnumeration(Map<?, ?> map) {
		return keys(map);
	}

	public static Enumeration<Integer> integerKeys(Map<Integer, ?> map) {
		List<Integer> keys = new ArrayList<Integer>();
		if (map != null) {
			keys.addAll(map.keySet());
			Collections.sort(keys);
		}
		return Collections.enumeration(keys);
	}

	public static String[] keyArray(Map<?, ?> map) {
		return keyList(map).toArray(new String[0]);
	}

	public static String[] sortedKeys(Map<?, ?> map) {
		return sortedKeys(map, true);
	}

	public static String[] sortedKeys(Map<?, ?> map, boolean ascending) {
		String[] keys = sort(keyArray(map));
		if (!ascending) {
			Collections.reverse(Arrays.asList(keys));
		}
		return keys;
	}

	public static String uniqueName(Set<String> used, String baseName, boolean register) {
		String name = baseName;
		for (int i = 1; used.contains(name); i++) {
			name = baseName + i;
		}
		if (register) {
			used.add(name);
		}
		return name;
	}

	public static String format(String pattern, Object... args) {
		return Strings.format(pattern, args);
	}

	public static String format(String pattern, boolean literalQuotes, Object[] args) {
		return Strings.format(pattern, literalQuotes, args);
	}

	public static String formatMessage(String pattern, Object... args) {
		return format(pattern, args);
	}

	public static String formatMessage(String pattern, boolean literalQuotes, Object[] args) {
		return format(pattern, literalQuotes, args);
	}

	public static String formatPattern(String pattern, String arg) {
		return format(pattern, arg);
	}

	public static String formatSql(String pattern, Object... args) {
		return format(pattern, args);
	}

	public static boolean isBoolean(String s) {
		if (s == null) {
			return false;
		}
		return Strings.toBoolean(s, true) == Strings.toBoolean(s, false);
	}

	public static boolean parseBoolean(String s, boolean defaultValue) throws ParseException {
		if (isBlank(s)) {
			return defaultValue;
		}
		if (!isBoolean(s)) {
			throw new ParseException("StringUtils", "Invalid boolean value: '" + s + "'.");
		}
		return Strings.toBoolean(s, defaultValue);
	}

	public static boolean toBoolean(String s, boolean defaultValue) {
		return Strings.toBoolean(s, defaultValue);
	}

	public static boolean c(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static boolean isTrue(String s) {
		return toBoolean(s, false);
	}

	public static boolean isTrue(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static String booleanToString(boolean b) {
		return b ? "true" : "false";
	}

	public static String a(boolean b) {
		return booleanToString(b);
	}

	public static int parseInt(String s) {
		return isBlank(s) ? 0 : Integer.parseInt(s.trim());
	}

	public static int parseInt(String s, int defaultValue) throws ParseException {
		if (isBlank(s)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new ParseException("StringUtils", "Invalid integer value: '" + s + "'.", e);
		}
	}

	public static int toInt(String s, int defaultValue) {
		if (isBlank(s)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int parseIntOr(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static int toInteger(String s) {
		return toInt(s, 0);
	}

	public static double toDouble(String s, double defaultValue) {
		if (isBlank(s)) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String valueOf(int i) {
		return Integer.toString(i);
	}

	public static String intToString(int i) {
		return Integer.toString(i);
	}

	public static String indexToString(int i) {
		return Integer.toString(i);
	}

	public static String fromInt(Integer i) {
		return i == null ? null : i.toString();
	}

	public static String fromLong(Long l) {
		return l == null ? null : l.toString();
	}

	public static String toStringValue(long l) {
		return Long.toString(l);
	}

	public static String fromDouble(Double d) {
		if (d == null) {
			return null;
		}
		if (d.isNaN() || d.isInfinite()) {
			return d.toString();
		}
		return new BigDecimal(d.toString()).toPlainString();
	}

	public static String fromFloat(Float f) {
		if (f == null) {
			return null;
		}
		if (f.isNaN() || f.isInfinite()) {
			return f.toString();
		}
		return new BigDecimal(f.toString()).toPlainString();
	}

	public static String fromObject(Object o) {
		return o == null ? null : o.toString();
	}

	public static boolean isAlphanumeric(char c) {
		return Character.isLetterOrDigit(c);
	}

	private static String toIdentifier(String name, String extra) {
		if (isNullOrEmpty(name)) {
			return "_";
		}
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || extra.indexOf(c) >= 0 ? c : '_');
		}
		if (!Character.isLetter(sb.charAt(0)) && sb.charAt(0) != '_') {
			sb.insert(0, '_');
		}
		return sb.toString();
	}

	public static String sanitizeIdentifierDefault(String name) {
		return isNullOrEmpty(name) ? "" : toIdentifier(name, "");
	}

	public static String formatName(String name) {
		return toIdentifier(name, "-.");
	}

	public static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escapeName(String name, boolean bracket, boolean xml) {
		String s = name == null ? "" : name;
		if (bracket) {
			s = "[" + s.replace("]", "]]") + "]";
		}
		return xml ? escapeXml(s) : s;
	}

	public static String decodeText(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i + 1) : -1;
			if (semi > i + 1 && semi - i <= 10) {
				String decoded = decodeEntity(s.substring(i + 1, semi));
				if (decoded != null) {
					sb.append(decoded);
					i = semi + 1;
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
		case "amp": return "&";
		case "lt": return "<";
		case "gt": return ">";
		case "quot": return "\"";
		case "apos": return "'";
		default:
			if (entity.startsWith("#")) {
				try {
					int cp = entity.startsWith("#x") || entity.startsWith("#X")
							? Integer.parseInt(entity.substring(2), 16)
							: Integer.parseInt(entity.substring(1));
					return new String(Character.toChars(cp));
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
			return null;
		}
	}

	public static String normalizeText(String s) {
		return s == null ? null : s.replace("\r\n", "\n").replace('\r', '\n');
	}

	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public static String quote(String value, String separator, boolean always) {
		if (value == null) {
			return null;
		}
		boolean needs = always || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0
				|| (!isNullOrEmpty(separator) && value.contains(separator));
		return needs ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}

	public static byte[] getBytes(String s, String charsetName) {
		return s == null ? new byte[0] : s.getBytes(Charset.forName(charsetName));
	}

	public static byte[] toUtf8Bytes(String s) {
		return getBytes(s, "UTF-8");
	}

	public static byte[] toAsciiBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
	}

	public static String encodeData(String s) {
		return Base64.getEncoder().encodeToString(toUtf8Bytes(s));
	}

	public static String bytesToString(byte[] data) {
		return data == null ? "" : Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeBase64(String s) {
		return Strings.decodeBase64(s);
	}

	public static byte[] readBytes(InputStream in) throws ParseException {
		try {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new ParseException("StringUtils", "Unable to read the stream: " + e.getMessage(), e);
		}
	}

	public static String loadFile(String path) throws IOException {
		return bytesToString(Files.readAllBytes(new File(path).toPath()));
	}

	public static boolean fileExists(File file) {
		return file != null && file.exists();
	}

	public static boolean exists(File file) {
		return fileExists(file);
	}

	public static String[] listFiles(String folder, String pattern) throws IOException {
		File dir = new File(folder);
		if (!dir.isDirectory()) {
			throw new IOException("The folder does not exist: " + folder);
		}
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Unable to list the folder: " + folder);
		}
		List<String> result = new ArrayList<String>();
		for (File f : files) {
			if (f.isFile() && matchesWildcard(f.getName(), pattern == null ? "*" : pattern)) {
				result.add(f.getPath());
			}
		}
		Collections.sort(result);
		return result.toArray(new String[0]);
	}

	private static boolean matchesWildcard(String name, String pattern) {
		int n = 0;
		int p = 0;
		int star = -1;
		int mark = 0;
		while (n < name.length()) {
			if (p < pattern.length() && (pattern.charAt(p) == '?'
					|| Character.toLowerCase(pattern.charAt(p)) == Character.toLowerCase(name.charAt(n)))) {
				n++;
				p++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = n;
			} else if (star >= 0) {
				p = star + 1;
				n = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}

	public static String getBaseName(String fileName) {
		return Strings.getBaseName(fileName);
	}

	public static DateUtil parseDate(String text, DateUtil defaultValue, String timeZone) {
		return isBlank(text) ? defaultValue : DateUtil.forZone(text, timeZone);
	}

	public static void copyValues(PropertyMap source, PropertyMap target, boolean overwrite) {
		Strings.copyProperties(source, target, overwrite);
	}

	public static void copyProperties(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyValues(source, target, overwrite);
	}

	public static void copyInto(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyValues(source, target, overwrite);
	}

	public static void copyInputs(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyValues(source, target, overwrite);
	}

	public static void a(PropertyMap source, PropertyMap target, boolean overwrite) {
		copyValues(source, target, overwrite);
	}

	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	public static long currentThreadId() {
		return Thread.currentThread().getId();
	}

	public static void sleep(Object monitor, int millis, boolean throwOnInterrupt) throws ApiException3 {
		Strings.waitOn(monitor, millis, throwOnInterrupt);
	}

	private static String simpleName(Object o) {
		if (o == null) {
			return "";
		}
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		String name = c.getSimpleName();
		return name.isEmpty() ? c.getName() : name;
	}

	public static String getName(Object o) {
		return simpleName(o);
	}

	public static String nameOf(Object o) {
		return simpleName(o);
	}

	public static String className(Object o) {
		return simpleName(o);
	}

	public static String getClassName(Object o) {
		return simpleName(o);
	}

	public static String describe(Object o) {
		return simpleName(o);
	}

	public static String getFunctionName(Object function) {
		String name = simpleName(function);
		if (name.endsWith("Function") && name.length() > "Function".length()) {
			name = name.substring(0, name.length() - "Function".length());
		}
		return name.toUpperCase(Locale.ROOT);
	}

	public static String functionName(Object function) {
		return getFunctionName(function);
	}

	public static String getErrorMessage(Throwable t) {
		return Strings.getErrorMessage(t);
	}

	public static String getMessage(Throwable t) {
		String message = ApiException.getErrorMessage(t);
		return message != null ? message : t.getClass().getName();
	}

	public static String errorText(Throwable t) {
		return getMessage(t);
	}

	public static String messageOf(Throwable t) {
		return ErrorCodeException.messageOf(t);
	}

	public static String formatException(Throwable t) {
		StringBuilder sb = new StringBuilder(String.valueOf(t));
		Throwable cause = t == null ? null : t.getCause();
		for (int depth = 0; cause != null && depth < 10; depth++) {
			sb.append(" Caused by: ").append(cause);
			cause = cause.getCause() == cause ? null : cause.getCause();
		}
		return sb.toString();
	}

	public static String stackTraceOf(Throwable t) {
		return Strings.stackTrace(t);
	}

	public static ApiException missingComponentError(String value, int index) {
		return new ApiException("The component at index " + index + " does not exist in the value '" + value + "'.");
	}
}
