/*
 * Immutable result of a resolution: either empty, with all references null and strict false, or
 * built by of from a handler, policy, strict flag and message.
 */
package ZenriRel;

class ResolutionResult
{
  private final ActionHandler source;
  /**
   * True only for results from empty(); of always sets false, even when its source is null.
   */
  private final boolean empty;
  private final SqlIdentifier policy;
  private final boolean strict;
  private final String message;


  private ResolutionResult( ActionHandler source, boolean empty
      , SqlIdentifier policy, boolean strictMode, String message )
  {
    this.source = source;
    this.empty = empty;
    this.policy = policy;
    this.strict = strictMode;
    this.message = message;
  }

  public static ResolutionResult empty()
  {
    return new ResolutionResult( null
        , true
        , null
        , false
        , null );
  }

  public static ResolutionResult of( ActionHandler source, SqlIdentifier policy
      , boolean strictMode, String message )
  {
    return new ResolutionResult( source
        , false
        , policy, strictMode, message );
  }

  public ActionHandler getSource()
  {
    return this.source;
  }

  public boolean isEmpty()
  {
    return this.empty;
  }

  public boolean isStrict()
  {
    return this.strict;
  }

  public SqlIdentifier getPolicy()
  {
    return this.policy;
  }

  public String getMessage()
  {
    return this.message;
  }
}
