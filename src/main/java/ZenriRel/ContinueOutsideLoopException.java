/*
 * Parse error for an rsb:continue that appears outside an enum or call, carrying the parse node
 * where it was found.
 */
package ZenriRel;

public class ContinueOutsideLoopException extends LocatedException
{
    public ContinueOutsideLoopException(final ParseNode location) {
        super("rsb:continue", "rsb:continue can only be used within a enum or call", location);
    }
}
