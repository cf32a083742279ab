/*
 * Builds queries and hands each row's keys to a KeyTarget, and stops accepting rows once the
 * target is cleared by close.
 */
package ZenriRel;

/** 
 * Builder that passes the keys it produces on to a target.
 */
public class TargetedBuilder extends QueryBuilderBase {

  private KeyTarget target;

  public TargetedBuilder(KeyTarget target, int secsTimeout, String dsrc) {
    super(null, dsrc);
    this.target = target;
    super.timeoutSecs = secsTimeout;
  }

  @Override
  protected boolean hasTarget() {
    return (target != null);
  }

  @Override
  protected void emitKeys(int row, String keys) {
    target.addKeys(keys);
  }

  @Override
  protected LogCategory prepare(LogCategory inner) {
    return inner;
  }

  @Override
  public boolean accept(int row, LogCategory inner) {
    // Any row other than -1 that is above timeoutSecs is rejected. Otherwise the row is accepted
    // only while a target is set.
    if (row != -1 && row > super.timeoutSecs)
      return false;
    if (this.target != null) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void close() {
    this.target = null;
    super.close();
  }
}
