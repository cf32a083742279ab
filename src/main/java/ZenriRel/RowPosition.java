/*
 * Mutable record of a row's start and length, with the Stopwatch passed in, an optional iterator
 * and its own extraValues Stopwatch.
 */
package ZenriRel;

class RowPosition
{
  public int start = -1, length = -1;
  public Stopwatch values = null;
  public RowIterator iterator = null;
  public Stopwatch extraValues = new Stopwatch();

  public RowPosition(int start, int length, Stopwatch values)
  {
    this.start = start;
    this.length = length;
    this.values = values;
  }
}
