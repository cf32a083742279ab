package ZenriRel;

import java.sql.Types;

// Base of the SQL engine's scalar functions: name, result type and the number of arguments accepted.
public abstract class AbstractFunction implements SqlFunction {
    protected final FunctionLibrary registry;
    private final String name;
    private final int resultType;
    private final int minArgs;
    private final int maxArgs;

    protected AbstractFunction(String name, int resultType, int minArgs, int maxArgs) {
        this(null, name, resultType, minArgs, maxArgs);
    }

    protected AbstractFunction(FunctionLibrary registry, String name, int resultType, int minArgs, int maxArgs) {
        this.registry = registry;
        this.name = name;
        this.resultType = resultType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getResultType() {
        return resultType;
    }

    @Override
    public int getResultPrecision(Object[] args) {
        switch (resultType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 38;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            default:
                int longest = 0;
                if (args != null) {
                    for (Object arg : args) {
                        if (arg != null) {
                            longest = Math.max(longest, arg.toString().length());
                        }
                    }
                }
                return longest > 0 ? longest : 255;
        }
    }

    @Override
    public int getMinArgs() {
        return minArgs;
    }

    @Override
    public int getMaxArgs() {
        return maxArgs;
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isRowDependent() {
        return false;
    }

    protected void checkArguments(Object[] args) {
        int count = args == null ? 0 : args.length;
        if (count < minArgs || count > maxArgs) {
            if (minArgs == maxArgs) {
                throw ErrorFactory.create(name, "The function {0} requires {1} argument(s), {2} given.", name, minArgs, count);
            }
            throw ErrorFactory.create(name, "The function {0} requires {1} to {2} arguments, {3} given.", name, minArgs, maxArgs, count);
        }
    }

    protected boolean checkArguments(Object[] args, boolean nullYieldsNull) {
        checkArguments(args);
        if (nullYieldsNull && args != null) {
            for (Object arg : args) {
                if (isNull(arg)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
