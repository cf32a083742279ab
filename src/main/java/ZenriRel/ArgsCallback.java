/*
 * Callback that receives a name and its argument array in one call.
 */
package ZenriRel;

public abstract interface ArgsCallback
{
  public abstract void invoke(String name, Object[] args);
}
