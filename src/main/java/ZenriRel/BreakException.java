package ZenriRel;

/*
 * <p>Thrown when rsb:break is used outside an enum or call.</p>
 */
@SuppressWarnings("serial")
public class BreakException extends LocatedException {
  /**
   * Raised for an rsb:break outside an enum or call, reporting the given parse location.
   */
  public BreakException(ParseNode location) {
    super(
        "rsb:break", //$NON-NLS-1$
        "rsb:break can only be used within a enum or call", //$NON-NLS-1$
        location);
  }
}
