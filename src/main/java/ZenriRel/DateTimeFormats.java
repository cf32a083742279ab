package ZenriRel;

import java.util.Locale;

// The patterns used to write date, date-time and time values as text; a null pattern means the default one.
class DateTimeFormats {
  public final String dateFormat;
  public final String dateTimeFormat;
  public final String timeFormat;
  public final Locale locale;

  public DateTimeFormats(String dateFormat, String dateTimeFormat, String timeFormat, Locale locale) {
    this.dateFormat = dateFormat;
    this.dateTimeFormat = dateTimeFormat;
    this.timeFormat = timeFormat;
    this.locale = locale;
  }
}
