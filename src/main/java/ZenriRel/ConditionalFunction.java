/*
 * Maps an input string to one of two result strings by comparing it exactly with the first
 * argument.
 */
package ZenriRel;

public class ConditionalFunction extends BaseFunction implements ValueResolver2 {

  @Override
  public String formatValue(String input, String[] args) throws ApiException3 {
    String trueValue = "true";
    String falseValue = "false";

    if (args.length < 1) {
      throw new ApiException3(Strings.nameOf(this), "You must set at least one parameter.");
    }
    
    if (args.length > 1) {
      trueValue = args[1];
    }

    if (args.length > 2) {
      falseValue = args[2];
    }

    // Example: args {"a","yes"} with input "a" gives "yes", and input "b" gives the default
    // "false"; the comparison is case-sensitive.
    return input.equals(args[0]) ? trueValue : falseValue;
  }
}
