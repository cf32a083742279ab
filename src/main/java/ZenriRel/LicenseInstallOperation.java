package ZenriRel;

// Stand-in for coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE), whose licence service cannot be had here: it asks LicenseChecker and always refuses.
public class LicenseInstallOperation implements ActionHandler {

	@Override
	public String getOperationName() {
		return "coreInstallLicense";
	}

	@Override
	public void execute(ApiRequest request) throws ApiException3 {
		String[] info = { "" };
		try {
			LicenseChecker.checkLicense(info, new boolean[1], new boolean[1], new int[] { -1 });
		} catch (Exception e) {
			info[0] = e.getMessage();
		}
		throw MessageCatalog2.dataSourceException("{0} The licensing service cannot be reached, so no product key or trial license can be activated.", info[0]);
	}
}
