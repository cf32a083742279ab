/*
 * Computes the last day of the month that lies a given number of months after a start date,
 * returned as yyyy-MM-dd text.
 */
package ZenriRel;

public class EndOfMonthFunction extends FunctionBase implements ValueResolver2 {
	@Override
	public String evaluate(String[] arrays) throws ParseException {
		if(arrays.length < 1){
			throw ErrorFactory.create(StringUtils.getFunctionName(this), "At least one parameter is required.", new Object[0]);
		}
		if(arrays.length > 2){
			throw ErrorFactory.create(StringUtils.getFunctionName(this), "You must set two parameters.", new Object[0]);
		}
		String data = arrays[0]; // start_date
		String month = ""; // month_to_add
		// month_to_add is optional; a missing or empty value leaves the offset at 0, giving the
		// last day of the start month.
		if(arrays.length > 1) {
			month = arrays[1];
		}
		int monthTo = 0;
		if(data == null || data.length() < 1){
			throw ErrorFactory.create(StringUtils.getFunctionName(this), "The value for start_date is not a valid date.", new Object[0]);
		}
		DateUtil date = null;
		try {
			date = DateUtil.parse(data);
		}catch(Exception e){
			throw ErrorFactory.create(StringUtils.getFunctionName(this), "The value for start_date is not a valid date.", new Object[0]);
		}
		try {
			if(month != null && month.length() > 0) {
				monthTo = Integer.parseInt(month);
			}
		} catch (Exception e) {
			throw ErrorFactory.create(StringUtils.getFunctionName(this), "The value for month_to_add must be an integer.", new Object[0]);
		}
		// Moving one month past the target, going to day 1 and stepping back a day lands on the
		// target month's last day whatever its length. With month_to_add 2 the date moves three
		// months, then back to the end of the second.
		int MONTH_OFFSET = 1;
		date.addMonths(MONTH_OFFSET + monthTo);
		DateUtil dt = new DateUtil(date.getYear(), date.getMonth(), 1);
		dt.addDays(-1);
		return dt.format("yyyy-MM-dd");
	}
}
