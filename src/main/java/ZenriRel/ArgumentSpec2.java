package ZenriRel;

/**
 * Exposes the names and descriptions of one argument, each as an array.
 */
public interface ArgumentSpec2
{
  /**
   * Returns the short and long names for this argument
   * @return String[]
   */
  public String[] getNames();


  /**
   * Returns the descriptions for this argument
   * @return String[]
   */
  public String[] getDescriptions();
}
