/*
 * Holds a time as whole seconds plus nanoseconds, and derives the hour, minute, second and
 * millisecond from them. getTime turns the value into a java.sql.Time for the default time zone,
 * and format renders that Time with SimpleDateFormat. compareValue orders values by seconds, then
 * by nanos.
 */
package ZenriRel;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

class TimeValue extends DateTimeValue {
   
   protected int seconds;
   private int nanos;

   /**
    * Construct a TimeValue using the specified days, hours, minutes,
    * seconds and nanoseconds.
    * 
    * @param days         0+
    * @param hours        0-23
    * @param minutes      0-59
    * @param seconds      0-59
    * 
    */
   protected TimeValue(int days, int hours, int minutes, int seconds, int nanos)
   {
      // For example, 1 day, 2 hours, 3 minutes and 4 seconds give 86400 + 7200 + 180 + 4 = 93784
      // seconds.
      this.seconds = (days * 24 * 60 * 60)
                   + (hours * 60 * 60)
                   + (minutes * 60)
                   + (seconds);
      this.nanos = nanos;
   }
   
   /**
    * Construct a TimeValue from a value in milliseconds.
    * 
    * @param date         value in milliseconds
    * 
    */
   protected TimeValue(long date)
   {
      // For example, 5025 ms gives 5 seconds and 25,000,000 nanos.
      this.seconds = (int) (date / 1000);
      this.nanos = (int) (date % 1000) * 1000000;
   }
   
   private TimeValue(int seconds, int nanos)
   {
      this.seconds = seconds;
      this.nanos = nanos;
   }
   
   @Override
   public int getHour() {
     // With 93784 seconds, 93784 / 3600 = 26 and 26 % 24 = 2, so whole days drop out of the hour.
     return (seconds / 3600) % 24;
   }
   
   @Override
   public int getMinute() {
     return (seconds / 60) % 60;
   }
   
   @Override
   public int getSecond() {
     return seconds % 60;
   }
   
   @Override
   public int getMillisecond() {
     return nanos/1000000;
   }
   
   @Override
   public long getNanos() {
     return nanos;
   }

   @Override
   public Time getTime() {
      // The raw offset is subtracted so that the Time shows the stored clock time in the default
      // zone. At +1h, 1800 seconds gives -1,800,000 ms, which becomes 84,600,000 ms once a day is
      // added.
      long millis = (1000L * seconds) + getMillisecond() - TimeZone.getDefault().getRawOffset();
      
      if (millis < 0L){
        millis += 24 * 60 * 60 * 1000L;
      }
      return new Time(millis);
   }

   @Override
   public void setHour(int h) {
     this.seconds = withHour(this.seconds, h);
   }
   
   @Override
   public void setMinute(int m) {
     this.seconds = withMinute(this.seconds, m);
   }
   
   @Override
   public void setSecond(int s) {
     seconds = withSecond(seconds, s);
   }
   
   @Override
   public void setMillisecond(int ms) {
      int[] r = withMillisecond(this.seconds, nanos, ms);
      seconds = r[0];
      nanos = r[1];
   }
   
   @Override
   public DateTimeValue copy() {
      return new TimeValue(seconds, nanos);
   }

   @Override
   public String format(DateTimeValue.FormatOptions f)
   {
      String fmt = f.pattern;
      if (fmt == null)
      {
         // The milliseconds are shown only when they are nonzero.
         if (getMillisecond() == 0) {
           fmt = "HH:mm:ss";
         }
         else
         {
            fmt = "HH:mm:ss.SSS";
         }
      }
      
      Locale locale = f.locale;
      if (locale == null)
      {
        locale = Locale.US;
      }
      
      return new SimpleDateFormat(fmt, locale).format(getTime());
   }
   
   @Override
  public int hashCode() {
      return seconds ^ nanos;
   }

   @Override
  public int compareValue(DateTimeValue o) {
     if(o instanceof TimeValue) {
      TimeValue that = (TimeValue)o;
      // Seconds decide the order first, and nanos break ties; the result is always -1, 0 or 1.
      int v1 = this.seconds - that.seconds;
         if (v1 > 0) {
             return 1;
         } else if (v1 < 0) {
             return -1;
         } else {
            v1 = this.nanos - that.nanos;
            if (v1 > 0) {
               return 1;
            }
            else if (v1 < 0) {
               return -1;
            }          
            else {
              return 0;
            }
         }
     }
     // Comparisons with any other DateTimeValue are left to the superclass.
     return super.compareValue(o);
   }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
   
}
