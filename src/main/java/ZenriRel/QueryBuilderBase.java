package ZenriRel;

// Base of the log writers: keeps the lines at or below its verbosity, narrows their category to the data source and hands the formatted line to a subclass.
public abstract class QueryBuilderBase {
  protected int timeoutSecs;
  protected final Object owner;
  protected final String dataSource;

  protected QueryBuilderBase(Object owner, String dataSource) {
    this.owner = owner;
    this.dataSource = dataSource;
  }

  protected abstract boolean hasTarget();

  protected abstract void emitKeys(int row, String keys);

  protected LogCategory prepare(LogCategory inner) {
    return dataSource == null ? inner : inner.forSource(dataSource);
  }

  public boolean accept(int row, LogCategory inner) {
    return hasTarget() && row <= timeoutSecs;
  }

  public void log(int level, LogCategory category, String message, Object... args) {
    LogCategory scope = prepare(category);
    if (accept(level, scope))
      emitKeys(level, scope.line(MessageFormatter.format(message, args)));
  }

  public void close() {
  }
}
