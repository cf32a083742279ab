package ZenriRel;

import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Maps data type names (driver names, SQL names and xsd names) to java.sql.Types codes and back; -99 is an unknown type.
public final class SoapTypes {
	public static final int UNKNOWN = -99;

	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static {
		put(Types.VARCHAR, "string", "varchar", "nvarchar", "anytype", "id", "reference");
		put(Types.CHAR, "char", "nchar");
		put(Types.LONGVARCHAR, "text", "longvarchar", "ntext");
		put(Types.INTEGER, "int", "integer");
		put(Types.BIGINT, "long", "bigint");
		put(Types.SMALLINT, "short", "smallint");
		put(Types.TINYINT, "tinyint", "byte");
		put(Types.DOUBLE, "double");
		put(Types.FLOAT, "float");
		put(Types.REAL, "real");
		put(Types.DECIMAL, "decimal", "currency", "money");
		put(Types.NUMERIC, "numeric", "number");
		put(Types.BOOLEAN, "bool", "boolean");
		put(Types.BIT, "bit");
		put(Types.TIMESTAMP, "datetime", "timestamp");
		put(Types.DATE, "date");
		put(Types.TIME, "time");
		put(Types.BINARY, "binary", "base64binary");
		put(Types.VARBINARY, "varbinary");
		put(Types.LONGVARBINARY, "longvarbinary", "image");
		put(Types.BLOB, "blob");
		put(Types.CLOB, "clob");
	}

	private SoapTypes() {
	}

	private static void put(int code, String... names) {
		for (String name : names) {
			CODES.put(name, code);
		}
	}

	public static int typeFromName(String name) {
		if (name == null)
			return UNKNOWN;
		String key = name.trim().toLowerCase(Locale.ROOT);
		int colon = key.indexOf(':');
		if (colon > -1)
			key = key.substring(colon + 1);
		int paren = key.indexOf('(');
		if (paren > -1)
			key = key.substring(0, paren).trim();
		Integer code = CODES.get(key);
		return code == null ? UNKNOWN : code;
	}

	public static int toSqlType(String name) {
		return typeFromName(name);
	}

	public static int typeOf(String name) {
		return typeFromName(name);
	}

	public static int getJdbcType(String name) {
		return typeFromName(name);
	}

	public static int getTypeCode(String name) {
		return typeFromName(name);
	}

	public static String typeName(int sqlType) {
		switch (sqlType) {
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.NVARCHAR:
		case Types.NCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "string";
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.SMALLINT:
			return "short";
		case Types.TINYINT:
			return "tinyint";
		case Types.DOUBLE:
			return "double";
		case Types.FLOAT:
			return "float";
		case Types.REAL:
			return "real";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.BOOLEAN:
		case Types.BIT:
			return "bool";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "datetime";
		case Types.DATE:
			return "date";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "time";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "binary";
		default:
			return Integer.toString(sqlType);
		}
	}

	public static String getTypeName(int sqlType) {
		return typeName(sqlType);
	}

	public static String typeNameOf(int sqlType) {
		return typeName(sqlType);
	}

	public static String soapTypeName(int sqlType) {
		switch (sqlType) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return "xsd:int";
		case Types.BIGINT:
			return "xsd:long";
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "xsd:double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "xsd:decimal";
		case Types.BOOLEAN:
		case Types.BIT:
			return "xsd:boolean";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "xsd:dateTime";
		case Types.DATE:
			return "xsd:date";
		case Types.TIME:
		case Types.TIME_WITH_TIMEZONE:
			return "xsd:time";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "xsd:base64Binary";
		default:
			return "xsd:string";
		}
	}

	public static boolean isNumeric(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public static boolean isCurrencyType(int sqlType) {
		return sqlType == Types.DECIMAL || sqlType == Types.NUMERIC;
	}

	public static boolean isBuiltIn(String tableName) {
		String name = removePrefix(tableName);
		return name != null && name.toLowerCase(Locale.ROOT).startsWith("sys_");
	}

	public static String removePrefix(String name) {
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		return normalizeName(dot > -1 ? name.substring(dot + 1) : name);
	}

	public static String normalizeName(String name) {
		if (name == null)
			return null;
		String s = name.trim();
		if (s.length() >= 2) {
			char first = s.charAt(0);
			char last = s.charAt(s.length() - 1);
			if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`'))
				s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	public static int parseLevel(String dataType) {
		return typeFromName(dataType);
	}

	public static String buildKey(String name, String label, String reference, String keyColumn) {
		return "PK_" + reference + "_" + keyColumn;
	}

	public static String buildForeignKey(FieldMetadata field, String name, String label, String reference, String keyColumn) {
		String source = name != null && !name.isEmpty() ? name : label;
		if (field != null && field.resolve("relationshipName") != null && !field.resolve("relationshipName").isEmpty())
			source = field.resolve("relationshipName");
		return "FK_" + source + "_" + reference + "_" + keyColumn;
	}

	public static int[] resolveSizes(String typeName, int sqlType, String size, String precision, String scale, boolean keepUnknown) {
		int typeSize = -1;
		int typeScale = -1;
		if (typeName != null) {
			int open = typeName.indexOf('(');
			int close = typeName.lastIndexOf(')');
			if (open > -1 && close > open) {
				String[] parts = typeName.substring(open + 1, close).split(",");
				typeSize = parseSize(parts[0]);
				if (parts.length > 1)
					typeScale = parseSize(parts[1]);
			}
			int named = typeFromName(typeName);
			if (named != UNKNOWN)
				sqlType = named;
		}
		int[] defaults = defaultSizes(sqlType);
		int columnSize = firstKnown(parseSize(size), typeSize, keepUnknown ? -1 : defaults[0]);
		int columnPrecision = firstKnown(parseSize(precision), isNumeric(sqlType) ? typeSize : -1, keepUnknown ? -1 : defaults[1]);
		int columnScale = firstKnown(parseSize(scale), typeScale, keepUnknown ? -1 : defaults[2]);
		return new int[] { columnSize, columnPrecision, columnScale };
	}

	private static int firstKnown(int... values) {
		for (int value : values) {
			if (value > -1)
				return value;
		}
		return -1;
	}

	private static int parseSize(String value) {
		if (value == null)
			return -1;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int[] defaultSizes(int sqlType) {
		switch (sqlType) {
		case Types.TINYINT:
			return new int[] { 3, 3, 0 };
		case Types.SMALLINT:
			return new int[] { 5, 5, 0 };
		case Types.INTEGER:
			return new int[] { 10, 10, 0 };
		case Types.BIGINT:
			return new int[] { 19, 19, 0 };
		case Types.REAL:
		case Types.FLOAT:
			return new int[] { 7, 7, 0 };
		case Types.DOUBLE:
			return new int[] { 15, 15, 0 };
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new int[] { 38, 38, 0 };
		case Types.BOOLEAN:
		case Types.BIT:
			return new int[] { 1, 1, 0 };
		case Types.DATE:
			return new int[] { 10, 10, 0 };
		case Types.TIME:
			return new int[] { 8, 8, 0 };
		case Types.TIMESTAMP:
			return new int[] { 23, 23, 3 };
		default:
			return new int[] { 2000, 0, 0 };
		}
	}
}
