/*
 * Pairs an integer code with a class; the two shared instances use codes 0 and 1 and no class.
 */
package ZenriRel;

public class TypeDescriptor
{
  public static TypeDescriptor PRIMARY = new TypeDescriptor(0, null);
  public static TypeDescriptor SECONDARY = new TypeDescriptor(1, null);
  
  public final int code;
  
  public final Class type;
  
  public TypeDescriptor(int code, Class type)
  {
    this.code = code;
    this.type = type;
  }
}
