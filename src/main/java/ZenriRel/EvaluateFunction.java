/*
 * Formats the current time with func, using an optional first argument as time zone, and wraps any
 * failure in ApiException3.
 */
package ZenriRel;

public class EvaluateFunction extends BaseFunction implements ValueResolver2 {

  @Override
  public String formatValue(String func, String[] args) throws ApiException3 {
    try {
      String tz = null;
      if ((args != null) && (args.length > 0)) {
        tz = args[0];
      }
      return Strings.toStringValue(DateUtil.now().format(func, tz));
    } catch (Exception e) {
      throw new ApiException3(Strings.functionName(this), Strings.messageOf(e));
    }
  }

}
