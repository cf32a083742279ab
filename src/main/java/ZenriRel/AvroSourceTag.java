/*
 * Sets up metadata handling for Avro sources, marking their settings as file-based on top of the
 * base defaults.
 */
package ZenriRel;

public class AvroSourceTag extends BaseMetaData
{
	public AvroSourceTag(ProviderApi mca)
	{
		super(mca);
	}

	/**
	 * Matching ignores case, so "jdbc:AVRO:x" qualifies; null or empty input returns false.
	 */
	public static boolean isAvroUrl(String url)
	{
		return (!StringUtils.isEmpty(url)) &&
				((StringUtils.containsIgnoreCase(url, "avro")) || (StringUtils.containsIgnoreCase(
						url,
						"cdata.jdbc.avro.AvroDriver")));
	}

	@Override
	public ConfigOptions createSettings() {
		ConfigOptions cp = super.createSettings();
		cp.fileBased = true;

		return cp;
	}
}
