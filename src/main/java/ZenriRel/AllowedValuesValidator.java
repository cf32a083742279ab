package ZenriRel;

/**
 * Validates an string object against a list of allowed values. An array of
 * allowed values is defined for a attribute and if the actual value does not
 * match any of the allowed values an error is reported.
 *
 *
 */
public class AllowedValuesValidator implements ValidationRule
{
  public final static AllowedValuesValidator INSTANCE = new AllowedValuesValidator();
  
  private AllowedValuesValidator() {}

  public static AllowedValuesValidator getInstance()
  {
    return INSTANCE;
  }
  
  @Override
  public OperationResult execute(final PropertyDefinition qd, Object input, final TypeFormatter connection) throws ApiException3
  {
    if (input instanceof String)
    {
      String ths = (String)input;
      
      // A value equal to the property's default, ignoring case, passes even when the default is
      // not in the allowed list.
      if (Strings.equalsIgnoreCase(ths, qd.defaultValue))
      {
        return OperationResult.success();
      }
      
      // allowedValues is split on commas, so each allowed value must not itself contain a comma.
      if (!Strings.contains(Strings.split(qd.allowedValues, ","), ths, true ))
      {
        // Unexpected value
        return OperationResult.failure("The value '" + ths + "' is not allowed. Possible values are: '" + qd.allowedValues + "'");
      }
    }
    
    // Input that is not a String, including null, is never checked and always passes.
    return OperationResult.success();
  }
}
