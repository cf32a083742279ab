/*
 * Stores copies of the items passed to addItem. In prepare, it picks the current Operation. When
 * the execution state's eval stack is non-empty, the operation comes from the top frame. Otherwise
 * the request's "_opname" value is looked up in the state's operations table. The request is taken
 * from the context only while the field is still null.
 */
package ZenriRel;

import java.util.Hashtable;
import java.util.Vector;

class OperationHandler implements ItemHandler {
  private Vector collected = new Vector();
  private StringBuffer textBuffer = new StringBuffer();
  private Tracker tracker = new Tracker();
  private Hashtable lookup = new Hashtable();
  private Operation currentOp = null;
  public RsbItem request = null;

  @Override
  public void addItem(ExecutionContext context, RsbItem item) throws ParseException {
    // Stores the result of RsbItem.deepCopy rather than the caller's item itself.
    RsbItem copy = RsbItem.deepCopy(item, false);
    collected.add(copy);
  }

  @Override
  public void prepare(ExecutionContext context) throws ParseException {
    if (request == null)
      request = context.getRequest();
    // check opName by eval Stack
    if (context.state.evalStack.size() > 0) { // eval stack is not empty
      EvalFrame frame = (EvalFrame) context.state.evalStack.peek();
      if (frame != null) {
        currentOp = frame.getOperation();
      }
    } else {
      String opName = request.tryGetValue("_opname", false);
      // With no "_opname" value, currentOp keeps whatever a previous prepare set.
      if (opName != null) {
        currentOp = (Operation) context.state.operations.get(opName);
      }
    }
  }

}
