/*
 * Formatter that escapes its input, returning an empty string for null or empty input and ignoring
 * args.
 */
package ZenriRel;

public class EscapedStringResolver extends BaseFunction implements ValueResolver2
{
  @Override
  public String formatValue(String s, String[] args) throws ApiException3
  {
    if (Strings.isEmpty(s))
      return "";

    return Strings.escape(s);
  }
}
