/*
 * Evaluates POSITION by searching for the first argument's text within the second's, returning
 * that index plus one, or null when either argument is null.
 */
package ZenriRel;

public class PositionFunction extends AbstractFunction {
    public PositionFunction() {
        super("POSITION", 4, 2, 2);
    }

    @Override
    public Object evaluate(QueryContext3 context, Object[] arguments) throws Exception {
        checkArguments(arguments);
        if (isNull(arguments[0]) || isNull(arguments[1])) {
            return null;
        }

        // The text searched is the second argument and the text sought is the first, so the
        // argument order is reversed here.
        String input = TypeConverter.toText(arguments[1], (String) null);
        String substring = TypeConverter.toText(arguments[0], (String) null);
        return StringSearch.indexOf(context.isOpen(), input, substring, 0) + 1;
    }
}
