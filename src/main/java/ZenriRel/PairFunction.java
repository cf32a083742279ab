/*
 * Accepts two or three arguments and calls the shared evaluator with the second as its first
 * parameter and the rest in order, so (a, b, c) becomes evaluate(b, [a, c]); any other count
 * raises an error.
 */
package ZenriRel;

public class PairFunction extends FunctionBase implements ValueResolver2 {

  private static final PairEvaluator EVALUATOR = new PairEvaluator();

  @Override
  public String evaluate(String[] args) throws ApiException3 {

    if (args.length < 2) {
      throw ErrorFactory.create(Strings.functionName(this), "You must set at least two parameters.");
    }

    if (args.length > 3) {
      throw ErrorFactory.create(Strings.functionName(this), "You can set at most three parameters.");
    }

    if (args.length == 2) {
      return EVALUATOR.evaluate(args[1], new String[] { args[0] });
    } else {
      return EVALUATOR.evaluate(args[1], new String[] { args[0], args[2] });
    }

  }

}
