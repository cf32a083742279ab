/*
 * Converts values between field types, and formats or parses them as text.
 */
package ZenriRel;

public interface ValueConverter {
  Object convert(Object val, int fieldType, int expectedType) throws Exception;

  String format(Object value);

  Object parse(String value, int style, int mode) throws ApiException3;
}
