package ZenriRel;

import java.util.Vector;

/**
 * Implements a static table for HPACK decoding and encoding.
 * <p>
 * The Hpack static table defines common short names and values for
 * headers and methods used with HTTP. Inserted entries are placed
 * after the static entries.
 */
class HpackStaticTable
{
  /**
   * Slot 0 is blank, slots 1-61 hold the static entries, and inserted entries start at 62 with the
   * newest first. The size field counts only inserted entries.
   */
  private Vector entries = new Vector();
  private int size = 0;

  HpackStaticTable()
  {
    reset();
  }

  /**
   * Resets the table.
   */
  public void reset()
  {
    size = 0;

    // indexes start at one, so the vector gets a blank entry at zero
    entries.clear();

    // With the blank entry, slot i holds static index i. The search loops start at 1 and so never
    // match it.
    entries.add(new HeaderField("", ""));

    // add the static entries
    entries.add(new HeaderField(":authority", ""));
    entries.add(new HeaderField(":method", "GET"));
    entries.add(new HeaderField(":method", "POST"));
    entries.add(new HeaderField(":path", "/"));
    entries.add(new HeaderField(":path", "/index.html"));
    entries.add(new HeaderField(":scheme", "http"));
    entries.add(new HeaderField(":scheme", "https"));
    entries.add(new HeaderField(":status", "200"));
    entries.add(new HeaderField(":status", "204"));
    entries.add(new HeaderField(":status", "206"));
    entries.add(new HeaderField(":status", "304"));
    entries.add(new HeaderField(":status", "400"));
    entries.add(new HeaderField(":status", "404"));
    entries.add(new HeaderField(":status", "500"));
    entries.add(new HeaderField("accept-charset", ""));
    entries.add(new HeaderField("accept-encoding", "gzip, deflate"));
    entries.add(new HeaderField("accept-language", ""));
    entries.add(new HeaderField("accept-ranges", ""));
    entries.add(new HeaderField("accept", ""));
    entries.add(new HeaderField("access-control-allow-origin", ""));
    entries.add(new HeaderField("age", ""));
    entries.add(new HeaderField("allow", ""));
    entries.add(new HeaderField("authorization", ""));
    entries.add(new HeaderField("cache-control", ""));
    entries.add(new HeaderField("content-disposition", ""));
    entries.add(new HeaderField("content-encoding", ""));
    entries.add(new HeaderField("content-language", ""));
    entries.add(new HeaderField("content-length", ""));
    entries.add(new HeaderField("content-location", ""));
    entries.add(new HeaderField("content-range", ""));
    entries.add(new HeaderField("content-type", ""));
    entries.add(new HeaderField("cookie", ""));
    entries.add(new HeaderField("date", ""));
    entries.add(new HeaderField("etag", ""));
    entries.add(new HeaderField("expect", ""));
    entries.add(new HeaderField("expires", ""));
    entries.add(new HeaderField("from", ""));
    entries.add(new HeaderField("host", ""));
    entries.add(new HeaderField("if-match", ""));
    entries.add(new HeaderField("if-modified-since", ""));
    entries.add(new HeaderField("if-none-match", ""));
    entries.add(new HeaderField("if-range", ""));
    entries.add(new HeaderField("if-unmodified-since", ""));
    entries.add(new HeaderField("last-modified", ""));
    entries.add(new HeaderField("link", ""));
    entries.add(new HeaderField("location", ""));
    entries.add(new HeaderField("max-forwards", ""));
    entries.add(new HeaderField("proxy-authenticate", ""));
    entries.add(new HeaderField("proxy-authorization", ""));
    entries.add(new HeaderField("range", ""));
    entries.add(new HeaderField("referer", ""));
    entries.add(new HeaderField("refresh", ""));
    entries.add(new HeaderField("retry-after", ""));
    entries.add(new HeaderField("server", ""));
    entries.add(new HeaderField("set-cookie", ""));
    entries.add(new HeaderField("strict-transport-security", ""));
    entries.add(new HeaderField("transfer-encoding", ""));
    entries.add(new HeaderField("user-agent", ""));
    entries.add(new HeaderField("vary", ""));
    entries.add(new HeaderField("via", ""));
    entries.add(new HeaderField("www-authenticate", ""));
  }

  /**
   * Lookup an entry by index.
   * 
   * @param index zero-based index
   * @return entry
   */
  public HeaderField getEntry(int index)
  {
    // Index 1 is ":authority" and index 0 returns the blank entry. Out of range throws
    // ArrayIndexOutOfBoundsException.
    return (HeaderField)entries.get(index);
  }

  /**
   * Evicts the last entries until the tracked size of inserted
   * entries is no larger than the given size.
   * 
   * @param targetSize
   */
  public void evict(int targetSize)
  {
    // The last element is the oldest inserted entry, so eviction goes oldest first. The static
    // entries cost nothing in size, so they are never reached while the accounting holds.
    while (size > targetSize)
    {
      // each entry counts its name and value length plus 32
      int lastIndex = ( entries.size() ) - 1;
      HeaderField e = (HeaderField)entries.get( lastIndex );
      entries.remove( e );
      size -= (e.getName().length()
              + e.getValue().length()
              + 32);
    }
  }

  /**
   * Inserts the given entry directly after the static entries.
   * 
   * @param name
   * @param value
   */
  public void insert(String name, String value)
  {
    // Position 62 is directly after the static entries. Example: inserting ("a", "bc") adds 1 + 2
    // + 32 = 35, counted in chars via String.length().
    entries.add(62, new HeaderField(name, value));
    size += (name.length() + value.length()+ 32);
  }

  /**
   * Returns the lowest matching index, so static entries win over inserted ones; -1 if there is no
   * match.
   */
  public int indexOf(HeaderField p)
  {
    for (int i=1; i<entries.size(); i++)
    {
      if (((HeaderField)entries.get(i)).getName().equals(p.getName())
       && ((HeaderField)entries.get(i)).getValue().equals(p.getValue()))
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Example: ":method" returns 2, the GET entry.
   */
  public int indexOfName(String name)
  {
    int index = -1;
    for (int i=1; i<entries.size(); i++)
    {
      if (((HeaderField)entries.get(i)).getName().equals(name))
      {
        return i;
      }
    }

    return index;
  }
}
