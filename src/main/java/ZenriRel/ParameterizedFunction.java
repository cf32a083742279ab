/*
 * Requires exactly two arguments and hands the first to a shared StringContainsFunction along with
 * the second, "1" and "0".
 */
package ZenriRel;

public class ParameterizedFunction extends FunctionBase implements ValueResolver2 {
  private static final StringContainsFunction evaluator = new StringContainsFunction();
  
  @Override
  public String evaluate(String[] args) throws ApiException3 {
    if (args.length != 2)
      throw ErrorFactory.create(Strings.nameOf(this), "Two parameters are required.", new Object[0]); 
    return evaluator.formatValue(args[0], new String[] { args[1], "1", "0" });
  }
}
