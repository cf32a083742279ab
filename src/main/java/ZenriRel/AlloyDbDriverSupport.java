/*
 * Names a fixed AlloyDB driver class. Both the driver-info factory and p return the same class
 * string, and acceptsUrl decides when this support applies.
 */
package ZenriRel;

import java.util.HashMap;

public class AlloyDbDriverSupport extends DriverBase {
	public AlloyDbDriverSupport(final ConnectionHolder connectionHolder) {
		super(connectionHolder);
	}
	
	@Override
	protected DriverInfo a(final String s, final String s2, final HashMap<String, String> hashMap) throws Exception {
		return DriverInfo.c("cdata.jdbc.alloydb.AlloyDBDriver");
	}
	
	@Override
	public String p() {
		return "cdata.jdbc.alloydb.AlloyDBDriver";
	}
	
	public static boolean acceptsUrl(final String s) {
		// Input for which StringUtils.L holds is rejected before either StringUtils.p call runs.
		return !StringUtils.L(s) && (StringUtils.p(s, "alloydb") || StringUtils.p(s, "cdata.jdbc.alloydb.AlloyDBDriver"));
	}
}
