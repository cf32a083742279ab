/*
 * Builds indexed path keys for nested elements and queues their values as columns until flush
 * writes them. addEntry with a null value opens a new level on the path stack, while a non-null
 * value queues a leaf entry. popPath closes the latest level. Keys carry a per-path occurrence
 * index, and flush drains the queue in insertion order to a ColumnWriter.
 */
package ZenriRel;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Stack;

abstract class ElementPathRecorder {
  static class Entry {
    public final String key;
    public final String value;
    public final boolean escape;

    public Entry(String key, String value) {
      this.key = key;
      this.value = value;
      this.escape = true;
    }

    public Entry(String key, String value, boolean escape) {
      this.key = key;
      this.value = value;
      this.escape = escape;
    }
  }

  /**
   * Occurrence counters keyed by the lower-cased full path, so keys that differ only in case share
   * one index sequence.
   */
  private final HashMap<String, Integer> m_counts = new HashMap<String, Integer>();
  private final Stack<String> m_path = new Stack<String>();
  private final ArrayDeque<Entry> m_values = new ArrayDeque<Entry>();
  private String m_current;

  ElementPathRecorder() {
    m_current = "";
    m_path.push("/");
  }

  protected void addPrefixedValue(String key, Object value) {
    queueEntry(m_current + "@" + key, toText(value));
  }

  protected void addValue(String key, Object value) {
    addEntry(key, value, true);
  }

  protected void addEntry(String key, Object value, boolean escape) {
    // Example: at the root, whose top is "/", a first addEntry("item", null) builds "//item",
    // finds no count, stores 1 and pushes "//item[0]"; another such call after popPath gives
    // "//item[1]".
    String fullKey = m_path.peek() + "/" + key;

    int count = m_counts.containsKey(fullKey.toLowerCase()) ? m_counts.get(fullKey.toLowerCase()) : 0;
    m_counts.put(fullKey.toLowerCase(), count + 1);
    fullKey += "[" + count + "]";
    if (value == null)
      m_path.push(fullKey);
    else
      queueEntryFlagged(fullKey, toText(value), escape);
    // m_current tracks the last key from either branch, so addPrefixedValue attaches to a leaf as
    // well as to an opened level.
    m_current = fullKey;
  }

  protected void popPath() {
    if (m_path.size() > 0) {
      m_path.pop();
      m_current = m_path.peek();
    }
  }

  protected void flush(ColumnWriter context) throws ApiException3 {
    ArrayDeque<Entry> entries = m_values;
    // Entries leave the queue as they are written, so a later flush writes only entries added
    // since; if writeColumn throws, the entries not yet polled stay queued.
    while (entries.size() > 0) {
      Entry entry = entries.poll();

      context.writeColumn(entry.key, entry.value, entry.escape);
    }
  }

  private void queueEntry(String key, String value) {
    m_values.add(new Entry(key, value));
  }

  private void queueEntryFlagged(String key, String value, boolean escape) {
    m_values.add(new Entry(key, value, escape));
  }

  /**
   * Boxed numbers go through the StringUtils helpers, and Boolean becomes "true" or "false"; null
   * stays null.
   */
  private String toText(Object o) {
    if (o == null)
      return null;
    if (o instanceof Integer)
      return StringUtils.fromInt((Integer) o);
    else if (o instanceof Double)
      return StringUtils.fromDouble((Double) o);
    else if (o instanceof Float)
      return StringUtils.fromFloat((Float) o);
    else if (o instanceof Long)
      return StringUtils.fromLong((Long) o);
    else if (o instanceof Boolean)
      return (boolean) o ? "true" : "false";
    return StringUtils.fromObject(o);
  }
}
