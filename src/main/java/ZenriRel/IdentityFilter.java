/*
 * Value function that returns its input unchanged, including null, and ignores its arguments.
 */
package ZenriRel;

public class IdentityFilter
  extends BaseFunction
  implements ValueResolver2
{
  @Override
  public String formatValue(String value, String[] args)
    throws ApiException3
  {
    if (value == null) {
      return null;
    }
    return value;
  }
}
