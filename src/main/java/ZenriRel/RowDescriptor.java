/*
 * A ValueResolver that names a row with a label and resolves values, and lists their names,
 * through ListUtil over a list of strings.
 */
package ZenriRel;

import java.util.List;

public final class RowDescriptor
  implements ValueResolver
{
  public final String name;
  public final String label;
  public final List<String> values;
  
  public RowDescriptor(String name, String label, List<String> values)
  {
    this.name = name;
    this.label = label;
    this.values = values;
  }
  
  public static RowDescriptor withNameAndLabel(RowDescriptor source, String name, String label)
  {
    // The new descriptor shares the source's list instead of copying it, so a change to that list
    // shows in both.
    return new RowDescriptor(name, label, source.values);
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  @Override
  public String resolve(String paramString)
  {
    return ListUtil.findValue(this.values, paramString);
  }
  
  @Override
  public String[] listNames()
  {
    return ListUtil.keysOf(this.values);
  }
  
  public RowDescriptor copy()
  {
    return new RowDescriptor(this.name, this.label, this.values);
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Returns copy(), which shares the same values list, instead of calling Object.clone.
    return copy();
  }
}
