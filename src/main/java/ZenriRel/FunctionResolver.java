package ZenriRel;

// Finds the SQL function that a call in a query names.
public interface FunctionResolver {
    SqlFunction resolve(FunctionCall call, boolean strict) throws Exception;

    SqlFunction resolve(String method, int paramsCount, String schema);

    boolean isAllowedField(ExpressionBuilder builder, FunctionCall call, boolean strict);
}
