package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

// Writes the fields of an ODETTE command to a stream: text as is, numbers as fixed-width zero-padded digits.
class OdetteCommandWriter
{
  private final OutputStream out;

  public OdetteCommandWriter(OutputStream out)
  {
    this.out = out;
  }

  public void write(String text)
  {
    write(StringUtil2.toBytes(text));
  }

  public void write(byte[] bytes)
  {
    try
    {
      out.write(bytes);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public void writeNumber(int value, int width, String fieldName)
  {
    String digits = String.valueOf(value);
    if (value < 0 || digits.length() > width)
    {
      throw new IllegalArgumentException(fieldName + ": " + value + " does not fit in " + width + " digits.");
    }
    StringBuilder sb = new StringBuilder(width);
    for (int i = digits.length(); i < width; i++)
    {
      sb.append('0');
    }
    write(sb.append(digits).toString());
  }
}
