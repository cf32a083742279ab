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
}
