package ZenriRel;

import java.util.List;

/**
 * A handler that clears the cached metadata and column values of a statement.
 */
final class CacheClearingVisitor extends ChainedHandler {
  public CacheClearingVisitor(ChainedHandler parent, List<Exception> dferr) {
    super(parent, dferr);
  }

  @Override
  public void handle(AbstractSourceObject statement, SalesforceMetadataProvider context,
      HandlerOptions options) throws Exception {
    // First, cleanup cached metadata values.
    statement.getMetadataCache().clear();

    // Then cleanup the cached value of each column.
    for (FieldExpression column : statement.newColumnList()) {
        // Columns without a cache are skipped. Only the first slot of each cache is reset, so the
        // other slots keep their values.
        if (column.getCache() != null) {
            column.getCache().getValues()[0] = null;
        }
    }
  }
}
