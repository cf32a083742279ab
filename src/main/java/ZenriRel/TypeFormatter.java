package ZenriRel;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

// Converts text values to the Java value of a SQL type and back, and writes SQL type declarations such as VARCHAR(255).
public class TypeFormatter implements ValueConverter {

    public static class Factory {
        public static TypeFormatter create() {
            return new TypeFormatter();
        }
    }

    @Override
    public Object convert(Object val, int sqlType, int maxLength) {
        if (val == null) {
            return null;
        }
        String text = val.toString().trim();
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
            case Types.TINYINT:
                return Byte.valueOf(text);
            case Types.SMALLINT:
                return Short.valueOf(text);
            case Types.INTEGER:
                return Integer.valueOf(text);
            case Types.BIGINT:
                return Long.valueOf(text);
            case Types.REAL:
            case Types.FLOAT:
                return Float.valueOf(text);
            case Types.DOUBLE:
                return Double.valueOf(text);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new BigDecimal(text);
            case Types.DATE:
                return Date.valueOf(text);
            case Types.TIME:
                return Time.valueOf(text);
            case Types.TIMESTAMP:
                return Timestamp.valueOf(text);
            default:
                String value = val.toString();
                return maxLength > 0 && value.length() > maxLength ? value.substring(0, maxLength) : value;
        }
    }

    @Override
    public String format(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    @Override
    public Object parse(String value, int sqlType, int maxLength) throws ApiException3 {
        try {
            return convert(value, sqlType, maxLength);
        } catch (IllegalArgumentException e) {
            throw new ApiException3(ErrorCategory.CORE.code, "Value '" + value + "' is not a valid " + format(sqlType, 0, 0, 0, false) + " value.", e);
        } catch (Exception e) {
            throw new ApiException3(ErrorCategory.CORE.code, e.getMessage(), e);
        }
    }

    public static String format(int sqlType, int length, int precision, int scale, boolean withSize) {
        String name;
        try {
            name = JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            name = "OTHER";
        }
        if (!withSize) {
            return name;
        }
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return length > 0 ? name + "(" + length + ")" : name;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return precision > 0 ? name + "(" + precision + "," + Math.max(scale, 0) + ")" : name;
            default:
                return name;
        }
    }
}
