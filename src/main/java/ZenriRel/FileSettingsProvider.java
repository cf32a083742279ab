package ZenriRel;

public class FileSettingsProvider extends AttributeFormatter implements ValueResolver2 {

	@Override
	public String resolve(final String alias, final String[] path) throws ApiException3 {
		return DateUtil.getInstance().getSetting("file");
	}
}
