/*
 * Converts a time value to text. null stays null, Time and DateUtil values are formatted with the
 * pattern from options.sourceName (HH:mm:ss.fff by default), DurationValue uses toString, and any
 * other type throws.
 */
package ZenriRel;

import java.sql.Time;

class TimeValueCaster implements Transformer
{
  @Override
  public Object transform(Object value, ExecutionOptions options) throws Exception
  {
    if (value == null) return null;

    String format = "HH:mm:ss.fff";
    if (!Strings.isEmpty(options.sourceName)) {
      format = options.sourceName;
    }

    if ((value instanceof Time)) {
        Time tma = (Time)value;
        DateUtil dma = new DateUtil(tma);
        return dma.format(format, options.trace);
    }

    if ((value instanceof DateUtil)) {
        DateUtil dma = (DateUtil)value;
        return dma.format(format, options.trace);
    }
    if ((value instanceof DurationValue)) {
      return value.toString();
    }

    throw new ApiException3("TimeValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
  }
}
