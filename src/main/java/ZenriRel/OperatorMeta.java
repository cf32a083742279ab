package ZenriRel;

import java.sql.Types;

// The result types of the functions a statement sends to Salesforce: the aggregates, and the functions the provider registers with their types.
public class OperatorMeta
{
    private final FunctionCatalog catalog;

    public OperatorMeta(FunctionCatalog catalog)
    {
        this.catalog = catalog;
    }

    public int resultTypeOf(String name, int argumentType, boolean strict) throws Exception
    {
        String upper = Strings.isNullOrEmpty(name) ? "" : name.toUpperCase();
        if (upper.equals("COUNT") || upper.equals("COUNT_DISTINCT"))
            return Types.INTEGER;
        if (upper.equals("AVG"))
            return Types.DOUBLE;
        if (upper.equals("SUM") || upper.equals("MIN") || upper.equals("MAX") || upper.equals("MINDATE") || upper.equals("DISTINCT"))
            return argumentType;
        if (upper.equals("DAY_ONLY"))
            return Types.DATE;
        SqlFunction function = FunctionRegistry.find(upper);
        if (function == null && catalog != null)
            function = catalog.findFunction(upper, 1, null);
        if (function instanceof AbstractFunction)
            return ((AbstractFunction) function).getResultType();
        if (strict)
            throw new ApiException3("resolveFieldType", "The function '" + name + "' is not supported in SOQL.");
        return argumentType;
    }
}
