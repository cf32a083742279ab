/*
 * SQL UNICODE function: returns the numeric UTF-16 code of the argument's first character, so "A"
 * gives 65.
 */
package ZenriRel;

public class UnicodeFunction extends AbstractFunction
{
	public UnicodeFunction()
	{
		super("UNICODE", 4, 1, 1);
	}

	@Override
	public Object evaluate(QueryContext3 context, Object[] arguments) throws Exception
	{
		if (!checkArguments(arguments, true)) return null;

		String argument = TypeConverter.toText(arguments[0], (String)null);
		return (int)argument.charAt(0);
	}
}
