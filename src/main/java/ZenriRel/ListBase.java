package ZenriRel;

import java.util.ArrayList;

public class ListBase extends ArrayList<Object> {

  private int limit = Integer.MAX_VALUE;

  public ListBase(Object first, Object second) {
    super.add(first);
    super.add(second);
  }

  protected void a(int size) {
    limit = size;
    ensureCapacity(size);
  }

  @Override
  public boolean add(Object value) {
    if (size() >= limit) {
      throw new IllegalStateException("The list is full: at most " + limit + " entries.");
    }
    return super.add(value);
  }
}
