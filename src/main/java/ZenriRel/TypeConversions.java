package ZenriRel;

import java.sql.Types;

// Which SQL type the values of an unsigned integer type (5000 to 5003) are read as.
public class TypeConversions {

	static int readType(int unsignedType) {
		switch (unsignedType) {
		case 5000:
			return Types.SMALLINT;
		case 5001:
			return Types.INTEGER;
		case 5002:
			return Types.BIGINT;
		case 5003:
			return Types.DECIMAL;
		default:
			return unsignedType;
		}
	}

	public static boolean isCompatible(int sqlType, int unsignedType) {
		int readType = readType(unsignedType);
		if (readType == unsignedType) {
			return false;
		}
		return sqlType == readType || (readType == Types.DECIMAL && sqlType == Types.NUMERIC);
	}
}
