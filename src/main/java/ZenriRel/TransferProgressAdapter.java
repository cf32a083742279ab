/*
 * Progress tracker that supplies its own pending, batch and done lists. It forwards progress and
 * event callbacks to the target when the target implements ServiceMarker2, and drops them
 * otherwise.
 */
package ZenriRel;

import java.util.Vector;

public class TransferProgressAdapter extends AbstractProgressTracker<TransferEntry, Object, ProgressResult> {

  private Vector pendingItems = new Vector();
  private Vector pendingBatches = new Vector();
  private Vector doneItems = new Vector();

  private ServiceMarker2 listener = null;

  public TransferProgressAdapter(Object _target, Object bulkTransfer) {
    super(_target, bulkTransfer, 9);

    if (_target instanceof ServiceMarker2) {
      this.listener = (ServiceMarker2) _target;
    }
  }

  @Override
  protected ProgressResult createResult() {
    return new ProgressResult();
  }

  @Override
  protected Vector getPendingItems() {
    // Each list getter recreates its list if it is null, so the base class always receives a list.
    if (pendingItems == null) {
      pendingItems = new Vector();
    }
    return pendingItems;
  }

  @Override
  protected Vector getPendingBatches() {
    if (pendingBatches == null) {
      pendingBatches = new Vector();
    }
    return pendingBatches;
  }

  @Override
  protected Vector getDoneItems() {
    if (doneItems == null) {
      doneItems = new Vector();
    }
    return doneItems;
  }

  @Override
  protected String validateConfig(OptionReader props) throws ApiException {
    // The five listed property names fall through to error 202 instead of reaching the base check;
    // every other name is checked by super.validateConfig.
    if (props.matches("EnableTransferAcceleration") || props.matches("UseTransferAcceleration") || props.matches("ProductToken") || props.matches("UserToken") || props.matches("UseServerSideEncryption")) {
    } else {
      return super.validateConfig(props);
    }

    throw new ApiException(202, "Unknown config property name \"" + props.getPropertyName() + "\".");
  }

  @Override
  public void onProgress(int status, int totalItems, boolean[] editable) {
    // Without a listener the callback does nothing.
    if (listener != null) {
      listener.onProgress(status, totalItems, editable);
    }
  }

  @Override
  public void onEvent(int evt, String handle, String source, long cookie, String item1, String item2, String item3) {
    if (listener != null) {
      listener.onEvent(evt, handle, source, cookie, item1, item2, item3);
    }
  }

}
