package ZenriRel;

// The behaviour flags a query is run with; SCHEMA_ONLY asks for the result columns without rows.
class QueryBehavior {
  public static final int SCHEMA_ONLY = 2;

  public static boolean parseFlag(Integer behavior) {
    return behavior != null && (behavior.intValue() & SCHEMA_ONLY) != 0;
  }
}
