package ZenriRel;

import java.util.Locale;

// Writes a column type as it stands in DDL: VARCHAR(255), DECIMAL(10,2), INT.
final class SqlTypeFormatter {
    private SqlTypeFormatter() {
    }

    public static String formatType(String typeName, int length, int precision, int scale, Boolean withSize) {
        String type = typeName == null ? "VARCHAR" : typeName.trim().toUpperCase(Locale.ROOT);
        if (withSize == null || !withSize.booleanValue() || type.indexOf('(') >= 0) {
            return type;
        }
        switch (type) {
            case "CHAR":
            case "VARCHAR":
            case "NCHAR":
            case "NVARCHAR":
            case "BINARY":
            case "VARBINARY":
                return length > 0 ? type + "(" + length + ")" : type;
            case "DECIMAL":
            case "NUMERIC":
                return precision > 0 ? type + "(" + precision + "," + Math.max(scale, 0) + ")" : type;
            default:
                return type;
        }
    }
}
