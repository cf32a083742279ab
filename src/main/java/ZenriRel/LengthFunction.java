/*
 * Returns the key's character count as a string, with "0" for a null or empty key.
 */
package ZenriRel;

public class LengthFunction
  extends BaseFunction
  implements ValueResolver2
{
  @Override
  public String formatValue(String key, String[] parameters)
    throws ApiException3
  {
    if (StringUtils.isNullOrEmpty(key)) {
      return StringUtils.valueOf(0);
    }
    return StringUtils.valueOf(key.length());
  }
}
