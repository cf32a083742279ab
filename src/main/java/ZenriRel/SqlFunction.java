package ZenriRel;

/**
 * Each function declares argument bounds through getMinArgs and getMaxArgs, and evaluate receives
 * the arguments as an array.
 */
public interface SqlFunction
{
  /**
   * Evaluates the function 
   * @param ctx the query context
   * @param args
   * @return Object
   * @throws Exception
   */
  public Object evaluate(QueryContext3 ctx, Object[] args) throws Exception;
  
  /**
   * Returns the function name. Must be all upper case and cannot have spaces
   * @return String
   */
  public String getName();
  
  /**
   * Returns the result precision for the function
   * @param args the function arguments
   * @return int
   */
  public int getResultPrecision(Object[] args);
  
  /**
   * Returns the minimum number of arguments accepted
   * @return int
   */
  public int getMinArgs();
  
  /**
   * Returns the maximum number of arguments accepted
   * @return int
   */
  public int getMaxArgs();
  
  /**
   * Function is deterministic. Always returns the same output for the same inputs
   * @return boolean
   */
  public boolean isDeterministic();

  /**
   * Returns whether this is an aggregate function or not
   * @return boolean
   */
  public boolean isAggregate();

  public boolean isRowDependent();
}
