package ZenriRel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Finds a SQL function by name and argument count in the registered function providers.
public class FunctionCatalog {
    public static final List<FunctionCatalog> providers = new CopyOnWriteArrayList<FunctionCatalog>();

    public SqlFunction findFunction(String name, int argCount, QueryContext3 context) throws Exception {
        for (FunctionCatalog provider : providers) {
            if (provider == this) continue;
            SqlFunction function = provider.findFunction(name, argCount, context);
            if (function != null) return function;
        }
        return null;
    }

    public SqlFunction resolve(AggregateExpression function, boolean aggregates) throws Exception {
        int argCount = function.getArguments().size();
        if (aggregates && AggregateExpression.isAggregateFunction(function.getName()))
            return new FunctionDefinition(function.getName().toUpperCase(), java.sql.Types.NULL, 0, argCount, true);
        SqlFunction found = FunctionRegistry.find(function.getName());
        if (found == null)
            found = findFunction(function.getName(), argCount, null);
        if (found == null)
            throw new ApiException3("function", "Unknown function: " + function.getName() + ".");
        return found;
    }

    public boolean supports(ExpressionBuilder table, AggregateExpression function, boolean allowAggregates) {
        if (AggregateExpression.isAggregateFunction(function.getName()))
            return allowAggregates;
        try {
            return findFunction(function.getName(), function.getArguments().size(), null) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
