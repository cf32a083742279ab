/*
 * Exposes the ATAN2 function and hands every evaluation to the Atan2Evaluator held by the
 * instance.
 */
package ZenriRel;

public class Atan2Function extends AbstractFunction {

  private Atan2Evaluator impl = new Atan2Evaluator();

  public Atan2Function() {
    super("ATAN2", 8, 2, 2);
  }

  @Override
  public Object evaluate(QueryContext3 context, Object[] in) throws Exception {
    return impl.evaluate(context, in);
  }
}
