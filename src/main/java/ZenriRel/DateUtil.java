package ZenriRel;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// A date/time value with an offset; kind 0 date-time, 1 date, 2 time; format() takes .NET style patterns.
public class DateUtil implements Comparable<DateUtil> {

  private static final int KIND_DATETIME = 0;
  private static final int KIND_DATE = 1;
  private static final int KIND_TIME = 2;

  private static final long TICKS_AT_EPOCH = 621355968000000000L;

  private static final Pattern DATE_TIME = Pattern.compile(
      "(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

  private static final Pattern TIME = Pattern.compile(
      "(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

  private static final Clock clock = Clock.systemDefaultZone();

  private ZonedDateTime value;
  private int kind;

  public DateUtil(int year, int month, int day) {
    this(ZonedDateTime.of(LocalDate.of(year, month, day), LocalTime.MIDNIGHT, ZoneId.systemDefault()), KIND_DATE);
  }

  public DateUtil(long epochMillis) {
    this(ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()), KIND_DATETIME);
  }

  public DateUtil(java.sql.Time time) {
    this(ZonedDateTime.ofInstant(Instant.ofEpochMilli(time.getTime()), ZoneId.systemDefault()), KIND_TIME);
  }

  private DateUtil(ZonedDateTime value, int kind) {
    this.value = value;
    this.kind = kind;
  }

  public static Clock getClock() {
    return clock;
  }

  public static DateUtil now() {
    return new DateUtil(ZonedDateTime.now(clock), KIND_DATETIME);
  }

  public static DateUtil getDefault() {
    return now();
  }

  public static DateUtil forZone(String text, String timeZone) {
    ZoneId zone = StringUtil2.isBlank(timeZone) ? ZoneId.systemDefault() : ZoneId.of(timeZone.trim());
    return parse(text, zone, true);
  }

  public static DateUtil parse(String text) {
    return parse(text, false, true);
  }

  public static DateUtil parseDate(String text, boolean utc, boolean keepOffset) {
    return parse(text, utc, keepOffset);
  }

  public static DateUtil parse(String text, boolean utc, boolean keepOffset) {
    return parse(text, utc ? ZoneOffset.UTC : ZoneId.systemDefault(), keepOffset);
  }

  public static DateUtil parse(String text, String pattern, boolean utc) {
    ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
    String value = text == null ? "" : text.trim();
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH);
    TemporalAccessor parsed = formatter.parse(value);
    LocalDate date = parsed.isSupported(ChronoField.EPOCH_DAY) ? LocalDate.from(parsed) : LocalDate.of(1970, 1, 1);
    boolean hasTime = parsed.isSupported(ChronoField.NANO_OF_DAY);
    LocalTime time = hasTime ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
    int kind = !parsed.isSupported(ChronoField.EPOCH_DAY) ? KIND_TIME : hasTime ? KIND_DATETIME : KIND_DATE;
    return new DateUtil(ZonedDateTime.of(date, time, zone), kind);
  }

  private static DateUtil parse(String text, ZoneId zone, boolean keepOffset) {
    String value = text == null ? "" : text.trim();
    Matcher m = DATE_TIME.matcher(value);
    if (m.matches()) {
      LocalDate date = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
      if (m.group(4) == null) {
        return new DateUtil(ZonedDateTime.of(date, LocalTime.MIDNIGHT, zone), KIND_DATE);
      }
      LocalTime time = time(m.group(4), m.group(5), m.group(6), m.group(7));
      return new DateUtil(zoned(LocalDateTime.of(date, time), m.group(8), zone, keepOffset), KIND_DATETIME);
    }
    m = TIME.matcher(value);
    if (m.matches()) {
      LocalTime time = time(m.group(1), m.group(2), m.group(3), m.group(4));
      return new DateUtil(zoned(LocalDateTime.of(LocalDate.of(1970, 1, 1), time), m.group(5), zone, keepOffset), KIND_TIME);
    }
    throw new IllegalArgumentException("The value is not a valid date: [" + text + "].");
  }

  private static LocalTime time(String hour, String minute, String second, String fraction) {
    int nanos = 0;
    if (fraction != null) {
      nanos = Integer.parseInt((fraction + "000000000").substring(0, 9));
    }
    return LocalTime.of(Integer.parseInt(hour), Integer.parseInt(minute), second == null ? 0 : Integer.parseInt(second), nanos);
  }

  private static ZonedDateTime zoned(LocalDateTime local, String offset, ZoneId zone, boolean keepOffset) {
    if (offset == null) {
      return ZonedDateTime.of(local, zone);
    }
    String id = offset.equals("Z") ? "Z" : offset.length() == 5 && offset.indexOf(':') < 0
        ? offset.substring(0, 3) + ":" + offset.substring(3) : offset;
    ZonedDateTime parsed = ZonedDateTime.of(local, ZoneOffset.of(id));
    return keepOffset ? parsed : parsed.withZoneSameInstant(zone);
  }

  public int getKind() {
    return kind;
  }

  public long getValue() {
    return value.toInstant().toEpochMilli();
  }

  public long getTime() {
    return getValue();
  }

  public long toEpochSeconds() {
    return value.toEpochSecond();
  }

  public long getTicks() {
    return value.toEpochSecond() * 10000000L + value.getNano() / 100 + TICKS_AT_EPOCH;
  }

  public Date toDate() {
    return Date.from(value.toInstant());
  }

  public DateUtil toUtc() {
    return new DateUtil(value.withZoneSameInstant(ZoneOffset.UTC), kind);
  }

  public int getYear() {
    return value.getYear();
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  public int getDay() {
    return value.getDayOfMonth();
  }

  public int getDayOfYear() {
    return value.getDayOfYear();
  }

  public int getHour() {
    return value.getHour();
  }

  public int getMinute() {
    return value.getMinute();
  }

  public int getSecond() {
    return value.getSecond();
  }

  public int getMillisecond() {
    return value.getNano() / 1000000;
  }

  public int getNanos() {
    return value.getNano();
  }

  public int getFraction() {
    return getNanos();
  }

  public void addYears(long years) {
    value = value.plusYears(years);
  }

  public void addMonths(long months) {
    value = value.plusMonths(months);
  }

  public void addDays(long days) {
    value = value.plusDays(days);
  }

  public void addHours(long hours) {
    value = value.plusHours(hours);
  }

  public void addMinutes(long minutes) {
    value = value.plusMinutes(minutes);
  }

  public void addSeconds(long seconds) {
    value = value.plusSeconds(seconds);
  }

  public void addMilliseconds(long millis) {
    value = value.plusNanos(millis * 1000000L);
  }

  @Override
  public int compareTo(DateUtil other) {
    return value.toInstant().compareTo(other.value.toInstant());
  }

  public long diff(DateUtil other, int unit) {
    long millis = other.getValue() - getValue();
    switch (unit) {
      case 0:
        return millis / 86400000L;
      case 1:
        return millis / 3600000L;
      case 2:
        return millis / 60000L;
      case 3:
        return millis / 1000L;
      case 4:
        return millis;
      default:
        throw new IllegalArgumentException("Unknown date part: " + unit + ".");
    }
  }

  public String format(String pattern, String timeZone) {
    if (StringUtil2.isBlank(timeZone)) {
      return format(pattern);
    }
    return new DateUtil(value.withZoneSameInstant(ZoneId.of(timeZone.trim())), kind).format(pattern);
  }

  public String format() {
    return toString();
  }

  public String format(String pattern, boolean utc) {
    return utc ? toUtc().format(pattern) : format(pattern);
  }

  public String format(String pattern) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      int n = 1;
      while (i + n < pattern.length() && pattern.charAt(i + n) == c) {
        n++;
      }
      if (c == '\'' || c == '"') {
        int end = pattern.indexOf(c, i + 1);
        end = end < 0 ? pattern.length() : end;
        sb.append(pattern, i + 1, end);
        i = end + 1;
        continue;
      }
      if (c == '\\' && i + 1 < pattern.length()) {
        sb.append(pattern.charAt(i + 1));
        i += 2;
        continue;
      }
      appendField(sb, c, n);
      i += n;
    }
    return sb.toString();
  }

  private void appendField(StringBuilder sb, char c, int n) {
    switch (c) {
      case 'y':
        sb.append(n == 2 ? pad(value.getYear() % 100, 2) : pad(value.getYear(), n));
        break;
      case 'M':
        Month month = value.getMonth();
        sb.append(n >= 4 ? month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
            : n == 3 ? month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH) : pad(value.getMonthValue(), n));
        break;
      case 'd':
        DayOfWeek day = value.getDayOfWeek();
        sb.append(n >= 4 ? day.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
            : n == 3 ? day.getDisplayName(TextStyle.SHORT, Locale.ENGLISH) : pad(value.getDayOfMonth(), n));
        break;
      case 'H':
        sb.append(pad(value.getHour(), n));
        break;
      case 'h':
        sb.append(pad(value.getHour() % 12 == 0 ? 12 : value.getHour() % 12, n));
        break;
      case 'm':
        sb.append(pad(value.getMinute(), n));
        break;
      case 's':
        sb.append(pad(value.getSecond(), n));
        break;
      case 'f':
      case 'F':
        String digits = pad(value.getNano(), 9).substring(0, Math.min(n, 9));
        if (c == 'F') {
          digits = digits.replaceAll("0+$", "");
        }
        sb.append(digits);
        break;
      case 't':
        String ampm = value.getHour() < 12 ? "AM" : "PM";
        sb.append(n == 1 ? ampm.substring(0, 1) : ampm);
        break;
      case 'z':
        int seconds = value.getOffset().getTotalSeconds();
        int abs = Math.abs(seconds);
        sb.append(seconds < 0 ? '-' : '+');
        sb.append(pad(abs / 3600, n == 1 ? 1 : 2));
        if (n >= 3) {
          sb.append(':').append(pad(abs / 60 % 60, 2));
        }
        break;
      default:
        for (int k = 0; k < n; k++) {
          sb.append(c);
        }
    }
  }

  private static String pad(int number, int width) {
    String text = Integer.toString(number);
    StringBuilder sb = new StringBuilder();
    for (int k = text.length(); k < width; k++) {
      sb.append('0');
    }
    return sb.append(text).toString();
  }

  @Override
  public String toString() {
    switch (kind) {
      case KIND_DATE:
        return format("yyyy-MM-dd");
      case KIND_TIME:
        return format(value.getNano() > 0 ? "HH:mm:ss.fff" : "HH:mm:ss");
      default:
        return format(value.getNano() > 0 ? "yyyy-MM-dd HH:mm:ss.fff" : "yyyy-MM-dd HH:mm:ss");
    }
  }
}
