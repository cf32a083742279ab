package ZenriRel;

import java.sql.Time;
import java.util.Locale;

// A time-of-day value split into hour, minute, second and fraction; TimeValue holds it as seconds and nanoseconds.
abstract class DateTimeValue implements Cloneable {

  static class FormatOptions {
    public String pattern;
    public Locale locale;
  }

  private String timeZone;

  public abstract int getHour();

  public abstract int getMinute();

  public abstract int getSecond();

  public abstract int getMillisecond();

  public abstract long getNanos();

  public abstract Time getTime();

  public abstract void setHour(int h);

  public abstract void setMinute(int m);

  public abstract void setSecond(int s);

  public abstract void setMillisecond(int ms);

  public abstract DateTimeValue copy();

  public abstract String format(FormatOptions f);

  public boolean hasTimeZone() {
    return timeZone != null;
  }

  public int compareValue(DateTimeValue o) {
    long a = ((getHour() * 60L + getMinute()) * 60L + getSecond()) * 1000000000L + getNanos();
    long b = ((o.getHour() * 60L + o.getMinute()) * 60L + o.getSecond()) * 1000000000L + o.getNanos();
    return Long.compare(a, b);
  }

  public static FormatOptions createFormatOptions() {
    return new FormatOptions();
  }

  static int withHour(int seconds, int hour) {
    return seconds - ((seconds / 3600) % 24) * 3600 + hour * 3600;
  }

  static int withMinute(int seconds, int minute) {
    return seconds - ((seconds / 60) % 60) * 60 + minute * 60;
  }

  static int withSecond(int seconds, int second) {
    return seconds - (seconds % 60) + second;
  }

  static int[] withMillisecond(int seconds, int nanos, int millis) {
    int carry = Math.floorDiv(millis, 1000);
    int ms = Math.floorMod(millis, 1000);
    return new int[] { seconds + carry, ms * 1000000 + nanos % 1000000 };
  }

  public static TimeValue parse(String text) throws ParseException {
    if (text == null) {
      throw MessageCatalog2.formatError("Invalid time value: {0}", text);
    }
    String s = text.trim();
    String zone = null;
    int zoneAt = -1;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == 'Z' || c == 'z' || ((c == '+' || c == '-') && i > 0)) {
        zoneAt = i;
        break;
      }
    }
    if (zoneAt >= 0) {
      zone = s.substring(zoneAt).trim();
      s = s.substring(0, zoneAt).trim();
    }
    String[] parts = s.split(":");
    if (parts.length < 2 || parts.length > 3) {
      throw MessageCatalog2.formatError("Invalid time value: {0}", text);
    }
    try {
      int hour = Integer.parseInt(parts[0].trim());
      int minute = Integer.parseInt(parts[1].trim());
      int second = 0;
      int nanos = 0;
      if (parts.length == 3) {
        String sec = parts[2].trim();
        int dot = sec.indexOf('.');
        if (dot >= 0) {
          String fraction = (sec.substring(dot + 1) + "000000000").substring(0, 9);
          nanos = Integer.parseInt(fraction);
          sec = sec.substring(0, dot);
        }
        second = Integer.parseInt(sec);
      }
      if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
        throw MessageCatalog2.formatError("Invalid time value: {0}", text);
      }
      TimeValue value = new TimeValue(0, hour, minute, second, nanos);
      ((DateTimeValue) value).timeZone = zone;
      return value;
    } catch (NumberFormatException ex) {
      throw MessageCatalog2.formatError("Invalid time value: {0}", text);
    }
  }
}
