package ZenriRel;

// Errors raised while reading, checking or building SOQL; they carry the data source code.
class SoqlErrors {

  public static ParseException error(String message, Object... args) {
    return ErrorFactory3.dataSourceException(message, args);
  }

  public static ParseException create(String message) {
    return ErrorFactory3.dataSourceException(message);
  }

  public static ParseException relationshipError(String message, Object... args) {
    return ErrorFactory3.dataSourceException(message, args);
  }
}
