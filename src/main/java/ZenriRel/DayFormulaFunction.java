/*
 * Evaluates a one-argument formula by passing that argument to a static DateParser, rejecting any
 * other argument count.
 */
package ZenriRel;

public class DayFormulaFunction extends FunctionBase implements ValueResolver2 {

	@Override
	public String evaluate(String[] args) throws ApiException3 {
		if(args.length != 1) {
			throw ExceptionFactory.create("DAY", "You must set one parameter.");
		}
		
		return dateParser.parse(args[0]);
	}

	private static final DateParser dateParser = new DateParser();
}
