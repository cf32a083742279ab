/*
 * Converts one object to another using the given execution options.
 */
package ZenriRel;

public abstract interface Transformer
{
  public abstract Object transform(Object paramObject, ExecutionOptions paramExecutionOptions)
    throws Exception;
}
