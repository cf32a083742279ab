/*
 * Parses the value with the default DateUtil and the optional locale in args[1]. It compares the
 * result with the DateUtil forZone builds from args[0], or with the default when args[0] is absent
 * or Strings.L(args[0]) holds. It returns compareTo's result as text, and any error becomes
 * ApiException3.
 */
package ZenriRel;

public class TextTransformFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String formatValue(String value, String[] args)
			throws ApiException3 {
		try {
			DateUtil dateFormat = DateUtil.getDefault();
			String defaultLocale = null; 
			if (args != null) {
				if (args.length > 1) {
					defaultLocale = args[1];
				}
				
				if (args.length > 0) {
					if (!Strings.L(args[0])) {
						dateFormat = DateUtil.forZone(args[0], defaultLocale);
					}
				}
			}
			
			return Strings.toStringValue(StringUtils.parseDate(value, DateUtil.getDefault(), defaultLocale).compareTo(dateFormat));
		} catch (Exception e) {
			throw new ApiException3(Strings.e(this), Strings.a(e));
		}
	}
}
