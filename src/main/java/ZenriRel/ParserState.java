/*
 * Parser state message that carries seven clause stopwatches (select, where, group, order, having,
 * limit and union) and an integer mode.
 */
package ZenriRel;

/**
 * Holds the clause stopwatches and the mode of the parser.
 */
public class ParserState extends Message
{
  private Stopwatch selectClauses = new Stopwatch();
  private Stopwatch whereClauses = new Stopwatch();
  private Stopwatch groupClauses = new Stopwatch();
  private Stopwatch orderClauses = new Stopwatch();
  private Stopwatch havingClauses = new Stopwatch();
  private Stopwatch limitClauses = new Stopwatch();
  private Stopwatch unionClauses = new Stopwatch();

  private int mode;

  public ParserState()
  {
    super();
    // Every stopwatch is cleared first, and the mode then starts at 2.
    reset();
    this.mode = 2;
  }


  public int getMode()
  {
    return mode;
  }


  public void setMode(int mode)
  {
    this.mode = mode;
  }


  /**
   * Only the stopwatches are reset; mode keeps whatever value it currently has.
   */
  public void reset()
  {
    selectClauses.reset();
    whereClauses.reset();
    groupClauses.reset();
    orderClauses.reset();
    havingClauses.reset();
    limitClauses.reset();
    unionClauses.reset();
  }


  /**
   * Clones this message
   *
   * @return Object
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
