package ZenriRel;

import java.util.Comparator;

// What an ordering shares: segment registry and stream, key comparator, listener and threshold.
public interface OrderingSupport {
  SegmentRegistry getRegistry();

  SegmentStream getStream();

  Comparator<SortKey> getComparator();

  OrderListener getListener();

  int getThreshold();

  boolean isAtLeastThreshold(int position);

  void release();
}
