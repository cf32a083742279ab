/*
 * A growable int stack backed by an array that doubles when full, so pushes never fail for lack of
 * room.
 */
package ZenriRel;

/*******************************************************************************
 * IntStack is a stack list of integer values.
 ******************************************************************************/
public class IntStack {
  private int[] elements;
  private int capacity;
  private int count;

  public IntStack() {
    this(64);
  }

  public IntStack(int initialCapacity) {
    elements = new int[initialCapacity];
    capacity = initialCapacity;
    count = 0;
  }

  private void grow() {
    int[] newElements = new int[2 * capacity];
    // Only the first count slots hold live values, so only those are copied.
    System.arraycopy(elements, 0, newElements, 0, this.count);
    elements = newElements;
    capacity *= 2;
  }

  public void push(int element) {
    if (count == capacity) {
      grow();
    }
    elements[count++] = element;
  }

  public int pop() {
    // On an empty stack the index becomes -1 and the array access throws.
    return elements[--count];
  }

  public int getSize() {
    return this.count;
  }

  public boolean isEmpty() {
    return (count == 0);
  }

  public void clear() {
    // Only the count is reset; old values stay in the array and are overwritten by later pushes.
    count = 0;
  }

}
