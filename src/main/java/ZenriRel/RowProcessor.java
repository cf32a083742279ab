/*
 * Declares a processor that executes a SelectQuery on a Statement2 with or without parameters, has
 * a finish step, and reports its size, its indices, and a code and an error for each index.
 */
package ZenriRel;

public interface RowProcessor
{
  public void execute( final Statement2 stmt, final SelectQuery sel ) throws Exception;

  public void execute( final Statement2 stmt, final SelectQuery sel, ParameterList params ) throws Exception;

  public void finish() throws Exception;

  public int size();

  public int[] getIndices() throws Exception;

  public int getCode( int index );

  public Exception getError( int index );
}
