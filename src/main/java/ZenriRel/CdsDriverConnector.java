/*
 * Metadata connector that reports the provider name CDS and, once the base connect step has
 * finished, swaps in freshly created settings with CDS mode switched on.
 */
package ZenriRel;

public class CdsDriverConnector extends BaseMetaData {

	public CdsDriverConnector(ProviderApi parent) {
		super(parent);
	}

	@Override
	public String getProviderName() {
		return "CDS";
	}

	@Override
	protected void onConnect(boolean command) throws Exception {
		super.onConnect(command);
		configureCdsDriver();
	}

	/**
	 * Matches only the two exact strings below, ignoring case; any other text, and a null or empty
	 * URL, yields false.
	 */
	public static boolean isCdsUrl(String jdbcUrl) {
		return !StringUtils.isEmpty(jdbcUrl) && (
			StringUtils.equalsIgnoreCase(jdbcUrl, "CDS") ||
			StringUtils.equalsIgnoreCase(jdbcUrl, "cdata.jdbc.cds.CDSDriver")
		);
	}

	private void configureCdsDriver() {
		settings = createSettings();
		settings.cdsMode = true;
	}
}
