package ZenriRel;

public class OptionSet {

  private final OptionsBuilder options;

  public OptionSet(OptionsBuilder options) {
    this.options = options;
  }
}
