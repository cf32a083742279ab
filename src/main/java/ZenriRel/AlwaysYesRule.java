package ZenriRel;

/**
 * The rule keeps no state beyond its name and always answers YES, so sharing one instance behaves
 * the same as copying it.
 */
final class AlwaysYesRule extends Rule {

  public AlwaysYesRule(String name) {
    super(name);
  }

  @Override
  public void setDecision(RuleContext world, Decision input) {
    return; // do nothing
  }

  @Override
  public Decision evaluate(RuleContext input) {
    return Decision.YES;
  }

  /**
   * Returns this same instance instead of a copy.
   * 
   * @return this object
   */
  @Override
  public Object clone() {
    return this;
  }
}
