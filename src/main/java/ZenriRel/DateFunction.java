/*
 * Parses the year, month and day arguments as integers, in that order, and returns the formatted
 * DateUtil built from them. Any failure raises the error built by ExceptionFactory, named after
 * this function.
 */
package ZenriRel;

public class DateFunction extends FunctionBase implements ValueResolver2 {
  /**
   * Builds a date from the year, month and day arguments and returns it
   * formatted.
   */
  @Override
  public String evaluate(String[] field) throws ParseException {
    // Arrays of one or two elements pass this check. The missing element then makes the month or
    // day read fail, and that failure is reported as an invalid month or day.
    if (field.length < 1
        || field.length > 3) {
      throw ExceptionFactory.create(StringUtils.getName(this),
          "You must set three parameters.", new Object[] {});
    }
    int year;
    // Catching Exception covers both a non-numeric string and a null element, since parseInt
    // rejects both.
    try {
      year = Integer.parseInt(field[0]);
    } catch (Exception e) {
      throw ExceptionFactory.create(StringUtils.getName(this),
          "Year is not a valid value.", new Object[] {});
    }
    int month;
    try {
      month = Integer.parseInt(field[1]);
    } catch (Exception e) {
      throw ExceptionFactory.create(StringUtils.getName(this),
          "Month is not a valid value.", new Object[] {});
    }
    int day;
    try {
      day = Integer.parseInt(field[2]);
    } catch (Exception e) {
      throw ExceptionFactory.create(StringUtils.getName(this),
          "Day is not a valid value.", new Object[] {});
    }
    DateUtil date = new DateUtil(year, month, day);
    return date.format();
  }
}
