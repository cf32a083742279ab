package ZenriRel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// The driver's own scalar functions, found by name when the argument count fits.
public class DefaultFunctionProvider extends FunctionCatalog {
    private final Map<String, SqlFunction> functions = new LinkedHashMap<String, SqlFunction>();

    public DefaultFunctionProvider() {
        register(new UpperFunction());
        register(new UnicodeFunction());
        register(new PositionFunction());
        register(new Atan2Function());
        register(new DateNameFunction());
    }

    public void register(SqlFunction function) {
        functions.put(function.getName().toUpperCase(Locale.ROOT), function);
    }

    @Override
    public SqlFunction findFunction(String name, int argCount, QueryContext3 context) {
        if (name == null) return null;
        SqlFunction function = functions.get(name.toUpperCase(Locale.ROOT));
        if (function == null || argCount < function.getMinArgs() || argCount > function.getMaxArgs()) return null;
        return function;
    }
}
