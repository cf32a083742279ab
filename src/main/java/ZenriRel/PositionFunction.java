package ZenriRel;

public class PositionFunction extends AbstractFunction {
    public PositionFunction() {
        super("POSITION", 4, 2, 2);
    }

    @Override
    public Object evaluate(QueryContext3 context, Object[] arguments) throws Exception {
        validateArguments(arguments);
        if (isNullArgument(arguments[0]) || isNullArgument(arguments[1])) {
            return null;
        }

        String input = ValueConverter.convert(arguments[1], (String) null);
        String substring = ValueConverter.convert(arguments[0], (String) null);
        return StringSearch.indexOf(context.isOpen(), input, substring, 0) + 1;
    }
}
