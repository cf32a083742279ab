package ZenriRel;

public class AvroSourceTag extends BaseMetaData
{
	public AvroSourceTag(ProviderApi mca)
	{
		super(mca);
	}

	public static boolean isAvroUrl(String url)
	{
		return (!Utils.isEmpty(url)) &&
				((Utils.matchesIgnoreCase(url, "avro")) || (Utils.matchesIgnoreCase(
						url,
						"cdata.jdbc.avro.AvroDriver")));
	}

	@Override
	public ConfigOptions getDefaultProperties() {
		ConfigOptions cp = super.getDefaultProperties();
		cp.fileBased = true;

		return cp;
	}
}
