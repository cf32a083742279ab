package ZenriRel;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

// A calendar date without a time of day.
class DateValue {
  private final LocalDate date;

  public DateValue(int year, int month, int day) {
    this.date = LocalDate.of(year, month, day);
  }

  public String format(String pattern) {
    return new SimpleDateFormat(pattern, Locale.US).format(java.sql.Date.valueOf(date));
  }
}
