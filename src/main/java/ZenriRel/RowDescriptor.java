package ZenriRel;

import java.util.List;

public final class RowDescriptor
  implements ValueResolver
{
  public final String name;
  public final String label;
  public final List<String> values;
  
  public RowDescriptor(String paramString1, String paramString2, List<String> paramList)
  {
    this.name = paramString1;
    this.label = paramString2;
    this.values = paramList;
  }
  
  public static RowDescriptor withNameAndLabel(RowDescriptor paramRowDescriptor, String paramString1, String paramString2)
  {
    return new RowDescriptor(paramString1, paramString2, paramRowDescriptor.values);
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
    return copy();
  }
}
