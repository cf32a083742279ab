/*
 * Represents one function call from a select list: its name, its field-path arguments and an
 * optional alias. It classifies the call (count of all rows, FIELDS, aggregatable) and works out
 * the name of its result type. Functions with a fixed result type are answered by
 * functionResultType. SUM, MIN, MAX and CONVERTTIMEZONE take their type from the first argument's
 * column, and every other name falls back to "string".
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

class FunctionCall {
  public final String name, alias;
  public final FieldPath[] args;
  public FunctionCall(String name, ArrayList<FieldPath> argsList, String alias) {
    this.name = name;
    this.args = argsList.toArray(new FieldPath[argsList.size()]);
    this.alias = alias;
  }

  /**
   * Matches "count" in any letter case with an empty argument list, as in COUNT() but not
   * COUNT(Id).
   */
  public boolean isCountAll() {
    return Strings.equalsIgnoreCase(this.name, "count") && this.args.length == 0;
  }

  /** returns true if this is the FIELDS function */
  public boolean isFieldsFunction() {
    return name.equalsIgnoreCase("fields");
  }

  /** returns true unless this is a conversion, format, label or FIELDS function */
  public boolean isAggregatable() {
    String lcase = Strings.toLowerCase(this.name);
    return !lcase.equals("converttimezone")
      && !lcase.equals("convertcurrency")
      && !lcase.equals("format")
      && !isFieldsFunction()
      && !lcase.equals("tolabel");
  }

  /**
   * For the functions listed in preservesArgType, the query resolves the first argument to its
   * object description, and the field is looked up by its lower-cased name. That column's
   * getLength() value then goes to SoapTypes.typeNameOf. With no arguments the result is "string".
   */
  public String resolveType(SoqlSelect query, HashMap<String, ObjectDescription> descriptors) throws Exception {
    String t = functionResultType(name);
    if (t != null) return t;
    if (preservesArgType(name)) {
      if (args.length == 0) return "string";
      ObjectDescription parent = query.resolveField(args[0], descriptors, null);
      String fieldName = Strings.toLowerCase(args[0].getFieldName());
      ParameterBinding fld = parent.columns.get(fieldName);
      return SoapTypes.typeNameOf(fld.column.getLength());
    }
    return "string";
  }

  /** returns the result type name for this function, or null if it depends on the argument or is unknown */
  public static String functionResultType(String name) {
    // Exact names are checked before prefixes. For example, "CALENDAR_YEAR" lower-cases to
    // "calendar_year", matches the calendar_ prefix and gives "int", while "sum" matches nothing
    // and gives null.
    if (name == null) return null;
    name = Strings.toLowerCase(name);
    if (name.equals("format")) return "string";
    if (name.equals("convertcurrency")) return "decimal";
    if (name.equals("tolabel")) return "string";
    if (name.equals("count")) return "long";
    if (name.equals("count_distinct")) return "long";
    if (name.equals("avg")) return "double";
    if (name.startsWith("calendar_")) return "int";
    if (name.startsWith("day_in_")) return "int";
    if (name.startsWith("week_in_")) return "int";
    if (name.startsWith("fiscal_")) return "int";
    if (name.equals("hour_in_day")) return "int";
    if (name.equals("day_only")) return "date";
    return null;
  }

  /**
   * Names matched here have no fixed type in functionResultType, so resolveType uses the column of
   * the first argument instead.
   */
  public static boolean preservesArgType(String name) {
    if (name == null) return false;
    name = Strings.toLowerCase(name);
    return name.equals("sum") || name.equals("min") || name.equals("max") || name.equals("converttimezone");
  }

  @Override
  public String toString() {
    String[] formattedArgs = new String[this.args.length];
    for (int i = 0; i< this.args.length; i++) formattedArgs[i] = this.args[i].toString();
    // Formats as name(arg1, arg2) and adds a space plus the alias when one is set, for example
    // "count(Id) c".
    return name + "(" + Strings.join(", ", formattedArgs) + ")" + (alias == null ? "" : (" " + alias));
  }
}
