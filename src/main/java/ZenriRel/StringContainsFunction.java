package ZenriRel;

/**
 * Returns one of two values depending on whether the input contains the first parameter.
 */
public class StringContainsFunction extends BaseFunction implements ValueResolver2 {

  @Override
  public String formatValue(String isTrue, String[] parameters) throws ApiException3
  {
    String trueBranch = "true";
    String falseBranch = "false";
    if (parameters.length < 1)
      throw new ApiException3(Strings.nameOf(this), "You must set at least one parameter.");
    
    if (parameters.length > 1)
      trueBranch = parameters[1];
    
    if (parameters.length > 2)
      falseBranch = parameters[2];
    
    // This is a case-sensitive substring test on the first argument. The branches default to
    // "true" and "false", and an empty first parameter always matches.
    return isTrue.indexOf(parameters[0]) >= 0 ? trueBranch : falseBranch;
  }
}
