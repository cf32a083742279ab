package ZenriRel;

public class TextTransformFunction extends BaseFunction implements ValueResolver2 {
	@Override
	public String a(String value, String[] args)
			throws ApiException3 {
		try {
			DateUtil dateFormat = DateUtil.a();
			String defaultLocale = null; 
			if (args != null) {
				if (args.length > 1) {
					defaultLocale = args[1];
				}
				
				if (args.length > 0) {
					if (!Strings.L(args[0])) {
						dateFormat = DateUtil.a(args[0], defaultLocale);
					}
				}
			}
			
			return Strings.b(Strings.a(value, DateUtil.a(), defaultLocale).a(dateFormat));
		} catch (Exception e) {
			throw new ApiException3(Strings.e(this), Strings.a(e));
		}
	}
}
