package ZenriRel;

import java.util.Comparator;

/**
 * Holds the registry, stream, comparator, listener and threshold
 * shared by an ordering. Implements {@link OrderingSupport}.
 */
public class OrderingConfig implements OrderingSupport {

    /**
     * Segment handling.
     */
  private final SegmentRegistry  registry = new DefaultSegmentRegistry();
  
  /**
   * Stream of segments.
   */
  private final SegmentStream stream;
  
  /**
   * Comparator of keys.
   */
  private final Comparator<SortKey> comparator;
  
  /**
   * Listener of the ordering.
   */
  private final OrderListener listener;
  
  /**
   * Positions at or above this value reach the threshold.
   */
  private final int threshold;

  /**
   * @param context Context passed to the comparator.
   * @param collationName Name used to build the stream for an ordering.
   * @param threshold Threshold position.
   * @param root If true, the stream gets a generated 32-byte root key.
   * @param listener Listener of the ordering.
   */
  public OrderingConfig(ExpressionContext context, 
  	String collationName, int threshold, boolean root, OrderListener listener)
  {
    byte[] rootKey = null;
    if (root) {
    	// Without root, the stream receives a null key.
    	rootKey = KeyBytes.create(32);
    }
    this.stream = new NamedSegmentStream(collationName, rootKey);
    this.comparator = new SortComparator(context);
    this.listener = listener;
    this.threshold = threshold;
  }
  
@Override
public SegmentRegistry getRegistry() {
	return( this.registry );
  }

@Override
public SegmentStream getStream() {
	return( this.stream );
  }

@Override
public Comparator<SortKey> getComparator() {
	return( this.comparator );
  }

@Override
public OrderListener getListener() {
	return( this.listener );
  }

@Override
public int getThreshold() {
	return( this.threshold );
  }

@Override
public boolean isAtLeastThreshold(int position) {
    // Inclusive: with threshold 10, position 10 reaches it.
    return( position >= this.threshold );
  }

@Override
public void release()
  {
  }
  
  /**
   * Compare two keys using the context. A null key sorts before a non-null key.
   */
  static class SortComparator
    implements Comparator {
	  
	  /**
	   * Context passed to key comparison.
	   */
      private final ExpressionContext context;
      
	  /**
	   * Construct comparator using given context.
	   */
      public SortComparator(ExpressionContext context)
      {
          this.context = context;
      }

      public int compareKeys(SortKey key1, SortKey key2) {
    	  if (key1 == null) {
    		  // A null key sorts before any other, and two nulls are equal. -Integer.MAX_VALUE can
    		  // be negated safely, whereas Integer.MIN_VALUE would overflow when negated.
    		  return( (key2==null) ? 0 : -Integer.MAX_VALUE );
    	  }
    	  return( key1.compareTo(key2, context) );
      }

	@Override
	public int compare(Object obj1, Object obj2) {
		// The comparator is raw, so anything other than a SortKey throws ClassCastException.
		return( compareKeys((SortKey)obj1, (SortKey)obj2) );
	}
  }
}
