/*
 * Holds one field's description as a Message. Name, label, nullability, custom flag, length and
 * type are given at construction, while precision, scale and digits are set afterwards through
 * setters.
 */
package ZenriRel;

public class FieldDescriptor2
  extends Message
{
  protected String name;
  protected String label;
  protected boolean nillable;
  protected boolean custom;
  protected long length;
  protected String type;
  /**
   * Unless changed, sequence and precision stay 0, scale and digits stay -1, and the three strings
   * stay empty.
   */
  private int sequence = 0;
  private int precision = 0;
  private int scale = -1;
  private int digits = -1;
  private String description = "";
  private String defaultValue = "";
  private String referenceTo = "";
  
  public FieldDescriptor2(String name, String label, boolean nillable, boolean custom, long length, String type)
  {
    this.name = name;
    this.label = label;
    this.nillable = nillable;
    this.custom = custom;
    this.length = length;
    this.type = type;
  }
  
  /**
   * The no-argument form fills empty strings, false flags and zero length, so its string getters
   * return empty strings rather than null.
   */
  public FieldDescriptor2()
  {
    this.name = "";
    this.label = "";
    this.nillable = false;
    this.custom = false;
    this.length = 0L;
    this.type = "";
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  public boolean isNillable()
  {
    return this.nillable;
  }
  
  public boolean isCustom()
  {
    return this.custom;
  }
  
  public long getLength()
  {
    return this.length;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setPrecision(int precision)
  {
    this.precision = precision;
  }
  
  public void setScale(int scale)
  {
    this.scale = scale;
  }
  
  public void setDigits(int digits)
  {
    this.digits = digits;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
