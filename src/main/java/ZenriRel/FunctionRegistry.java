package ZenriRel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Functions the server evaluates itself (registered by the provider), looked up by name when a query is analyzed.
public class FunctionRegistry {
    private static final Map<String, SqlFunction> functions = new ConcurrentHashMap<String, SqlFunction>();

    public static void register(SqlFunction function) {
        functions.put(function.getName().toUpperCase(), function);
    }

    public static SqlFunction find(String name) {
        return name == null ? null : functions.get(name.toUpperCase());
    }

    public static boolean isAggregateName(String name) {
        if (name == null) return false;
        if (AggregateExpression.isAggregateFunction(name)) return true;
        SqlFunction function = functions.get(name.toUpperCase());
        return function != null && function.isAggregate();
    }

    public static boolean isSpecialName(String name) {
        return name != null && functions.containsKey(name.toUpperCase());
    }

    public static boolean isSpecialExpression(FieldExpression expression) {
        return expression instanceof AggregateExpression && isSpecialName(expression.getName());
    }
}
