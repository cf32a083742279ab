package ZenriRel;

public class CdsDriverConnector extends GoogleBigQueryBase {

	public CdsDriverConnector(ProviderApi parent) {
		super(parent);
	}

	@Override
	public String getProviderName() {
		return "CDS";
	}

	@Override
	protected void prepare(boolean command) throws Exception {
		super.prepare(command);
		configureCdsDriver();
	}

	public static boolean isCdsUrl(String jdbcUrl) {
		return !StringUtils.isEmpty(jdbcUrl) && (
			StringUtils.equalsIgnoreCase(jdbcUrl, "CDS") ||
			StringUtils.equalsIgnoreCase(jdbcUrl, "cdata.jdbc.cds.CDSDriver")
		);
	}

	private void configureCdsDriver() {
		driverSettings = createDriverSettings();
		driverSettings.cdsMode = true;
	}
}
