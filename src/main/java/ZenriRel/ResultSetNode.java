/*
 * Decodes one DER sequence into an id, an optional [0] header, a set of result items, a counter
 * and an optional [1] trailer, always in that order.
 */
package ZenriRel;

import java.util.Vector;

class ResultSetNode { public int id = 0;
  public TaggedHeader header = null;
  public Vector<ResultItem> items = new Vector();
  public Counter counter = new Counter();
  public TaggedTrailer trailer = null;
  
  public void readFrom(DerReader input)
  {
    input.beginSequence();
    int tag = 0;
    
    id = input.readInt();
    tag = input.peekTag();
    // optional context-specific [0] header
    if (tag == 160)
    {
      header = new TaggedHeader();
      header.readFrom(input, tag);
    }
    input.beginSet();
    // Items are read until the set runs out, so an empty set leaves items empty.
    while (input.hasMore())
    {
      ResultItem item = new ResultItem();
      item.readFrom(input);
      items.add(item);
    }
    input.endSet();
    counter.readFrom(input);
    // The trailer is read only if elements remain after the counter; otherwise trailer stays null.
    if (input.hasMore()) {
      tag = input.peekTag();
      // optional context-specific [1] trailer
      if (tag == 161)
      {
        trailer = new TaggedTrailer();trailer.tag = tag;
        trailer.readFrom(input);
      }
    }
    input.endSequence();
  }
}
