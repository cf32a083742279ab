package ZenriRel;

abstract class Rule implements Cloneable {

  protected final String name;

  protected Rule(String name) {
    this.name = name;
  }

  public abstract void setDecision(RuleContext world, Decision input);

  public abstract Decision evaluate(RuleContext input);

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
