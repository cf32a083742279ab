package ZenriRel;

import java.sql.Types;

// The MySQL names of JDBC column types, as information_schema.COLUMNS shows them in DATA_TYPE and COLUMN_TYPE.
final class ColumnTypes {
  private ColumnTypes() {
  }

  public static String dataType(int sqlType, int[] precisionScale) {
    int precision = -1;
    int scale = -1;
    String name;
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
      case Types.TINYINT:
        name = "tinyint";
        precision = 3;
        scale = 0;
        break;
      case Types.SMALLINT:
        name = "smallint";
        precision = 5;
        scale = 0;
        break;
      case Types.INTEGER:
        name = "int";
        precision = 10;
        scale = 0;
        break;
      case Types.BIGINT:
        name = "bigint";
        precision = 19;
        scale = 0;
        break;
      case Types.REAL:
      case Types.FLOAT:
        name = "float";
        precision = 12;
        break;
      case Types.DOUBLE:
        name = "double";
        precision = 22;
        break;
      case Types.DECIMAL:
      case Types.NUMERIC:
        name = "decimal";
        break;
      case Types.CHAR:
      case Types.NCHAR:
        name = "char";
        break;
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        name = "longtext";
        break;
      case Types.BINARY:
        name = "binary";
        break;
      case Types.VARBINARY:
        name = "varbinary";
        break;
      case Types.LONGVARBINARY:
      case Types.BLOB:
        name = "longblob";
        break;
      case Types.DATE:
        name = "date";
        break;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
        name = "time";
        break;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        name = "datetime";
        break;
      default:
        name = "varchar";
        break;
    }
    if (precisionScale != null && precisionScale.length >= 2) {
      precisionScale[0] = precision;
      precisionScale[1] = scale;
    }
    return name;
  }

  public static String columnType(int sqlType, int maxLength, int precision, int scale, Boolean unsigned) {
    String name = dataType(sqlType, null);
    boolean isUnsigned = unsigned != null && unsigned.booleanValue();
    String suffix = isUnsigned ? " unsigned" : "";
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return name + "(1)" + suffix;
      case Types.TINYINT:
        return name + (isUnsigned ? "(3)" : "(4)") + suffix;
      case Types.SMALLINT:
        return name + (isUnsigned ? "(5)" : "(6)") + suffix;
      case Types.INTEGER:
        return name + (isUnsigned ? "(10)" : "(11)") + suffix;
      case Types.BIGINT:
        return name + "(20)" + suffix;
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return name + suffix;
      case Types.DECIMAL:
      case Types.NUMERIC:
        return (precision > 0 ? name + "(" + precision + "," + Math.max(scale, 0) + ")" : name) + suffix;
      default:
        if (name.equals("char") || name.equals("varchar") || name.equals("binary") || name.equals("varbinary")) {
          return maxLength > 0 ? name + "(" + maxLength + ")" : name;
        }
        return name;
    }
  }
}
