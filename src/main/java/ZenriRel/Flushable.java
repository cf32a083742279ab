package ZenriRel;

/**
 * Flush operation
 */
public interface Flushable {
  /**
   * Declares no checked exceptions, so implementations can only throw unchecked ones.
   */
  void flush();
}
