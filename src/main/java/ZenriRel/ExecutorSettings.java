package ZenriRel;

// Batch settings read from the cursor an executor reads.
final class ExecutorSettings {
  private ExecutorSettings() {
  }

  static int getBatchSize(QueryResult cursor) throws Exception {
    return cursor instanceof ScrollableResult ? ((ScrollableResult) cursor).getMaxRows() : 0;
  }
}
