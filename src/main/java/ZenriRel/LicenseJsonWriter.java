/*
 * Builds a small JSON text describing the current license from LicenseChecker.check. Plan, expiry,
 * trial and day-range results come back through one-element arrays. Any failure of the check
 * yields just an inactive status.
 */
package ZenriRel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LicenseJsonWriter {

	public static String toJson(){

		// One-element arrays act as out-parameters for LicenseChecker.check; their initial values
		// remain unless the check writes them.
		int[] range = new int[1]; range[0] = -1;
		String[] plan = new String[1]; plan[0] = "";
		boolean[] expired = new boolean[1]; expired[0] = false;
		boolean[] trial = new boolean[1]; trial[0] = false;
		boolean licenseActive = false;

		try {

			// Exceptions are swallowed, leaving licenseActive false, so the output is only the
			// active field.
			licenseActive = LicenseChecker.check(plan, expired, trial, range);

		}catch(Exception e){

		}

		StringBuilder json = new StringBuilder();
		json.append("{\n");

		if( licenseActive ){

			LocalDate localDate = null;
			String licenseType = null;

			// A positive range is a day count added to today; range 30 gives the date 30 days
			// ahead, written as yyyy-MM-dd.
			if( range[0] > 0 ){
				localDate = LocalDate.now().plusDays(range[0]);
			}

			if( trial[0] ){
				licenseType = "Trial";
				// トライアルの場合の有効期限を再設定
				if( range[0] <= 0 ){
					// For trials a non-positive range also yields a date, so a trial with range -1
					// reports yesterday.
					localDate = LocalDate.now().plusDays(range[0]);
				}
			} else if (StringUtils.equals(plan[0], "ENTERPRISE", true)) {
				licenseType = "Enterprise";
			} else if(StringUtils.equals(plan[0], "DEVELOPER", true)){
				licenseType = "Developer";
			} else{
				licenseType = "Standard";
			}

			json.append("  \"active\": ").append(licenseActive).append(",\n");
			if( localDate != null) {
				json.append("  \"expiration_date\": \"")
						.append(localDate.format(DateTimeFormatter.ISO_LOCAL_DATE))
						.append("\",\n");
			}
			// license_type is the last field and has no trailing comma, so the text is valid JSON
			// whether or not expiration_date was written.
			json.append("  \"license_type\": \"").append(licenseType).append("\"\n");
		} else {
			json.append("  \"active\": ").append(licenseActive).append("\n");
		}
		json.append("}");
		return json.toString();
	}
}
