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
  private int sequence = 0;
  private int precision = 0;
  private int scale = -1;
  private int digits = -1;
  private String description = "";
  private String defaultValue = "";
  private String referenceTo = "";
  
  public FieldDescriptor2(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2, long paramLong, String paramString3)
  {
    this.name = paramString1;
    this.label = paramString2;
    this.nillable = paramBoolean1;
    this.custom = paramBoolean2;
    this.length = paramLong;
    this.type = paramString3;
  }
  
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
  
  public void setPrecision(int paramInt)
  {
    this.precision = paramInt;
  }
  
  public void setScale(int paramInt)
  {
    this.scale = paramInt;
  }
  
  public void setDigits(int paramInt)
  {
    this.digits = paramInt;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
