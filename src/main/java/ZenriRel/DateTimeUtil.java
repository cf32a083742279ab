package ZenriRel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

// Writes java.time values with SimpleDateFormat-style patterns.
class DateTimeUtil {

  public static String format(LocalDateTime value, String pattern) {
    return DateTimeFormatter.ofPattern(pattern, Locale.US).format(value);
  }
}
