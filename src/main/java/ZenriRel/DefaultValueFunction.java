package ZenriRel;

// The scripts' def formatter: the value itself, or the formatter's argument when the value is empty.
public class DefaultValueFunction implements ValueResolver2 {
	@Override
	public String resolve(String[] values, String[] args) throws ApiException3 {
		String value = values == null || values.length == 0 ? null : values[0];
		return !Strings.isNullOrEmpty(value) ? value : args != null && args.length > 0 ? args[0] : "";
	}
}
