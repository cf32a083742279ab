/*
 * Computes fetch-behavior bit flags for a statement from a base set plus an optional one-shot
 * override. The enable and disable methods adjust the working flags from the base. computeFlags
 * then applies statement-dependent rules and restores the base, so each override lasts for exactly
 * one computeFlags call.
 */
package ZenriRel;

public class FetchMode {
    /**
     * The values are distinct powers of two, so several modes combine with bitwise OR.
     */
    public static int NONE = 0;
    public static int FORWARD_ONLY = 1;
    public static int SCROLLABLE = 2;
    public static int CLIENT_PAGING = 4;
    public static int PREFETCH = 8;
    public static FetchMode forwardOnlyMode = new FetchMode(FORWARD_ONLY);
    public static FetchMode noneMode = new FetchMode(NONE);
    public static FetchMode scrollableMode = new FetchMode(SCROLLABLE);
    public static FetchMode prefetchMode = new FetchMode(PREFETCH);
    private int baseFlags;
    private int flags;

    public FetchMode(int flags) {
        this.baseFlags = flags;
        this.flags = flags;
    }

    protected FetchMode() {
        this(NONE);
    }

    // Returns the flags for this statement and resets any one-shot override.
    public int computeFlags(ProviderApi connection, Statement2 stmt) {
        RequestInfo request = ((CacheAware) stmt).getRequest();
        QueryType type = request.getQuery().getType();
        int result = this.flags;
        // This applies only when the flags are exactly FORWARD_ONLY. Forward-only is then cleared
        // to 0 when there is at most one statement, when the connection needs buffering, or when
        // the query is neither SELECT nor GETDELETED. For example, flags 1 with a statement count
        // of 1 yield 0.
        if ((this.flags == FORWARD_ONLY) && ((request.getStatementCount() <= 1) || (ConfigParser.requiresBuffering(connection) || (!(type == QueryType.SELECT) && !(type == QueryType.GETDELETED))))) {
            result &= NONE;
        }

        // Client paging adds bit 4 when the select body has no positive end index. For example,
        // FORWARD_ONLY that survived the rule above becomes 5.
        if ((connection instanceof BindOptions) && (((BindOptions) connection).getBoolean(ConnectionProperty.ClientPagingMode))) {
            AbstractLoadStatement paging = request.getQuery().getSelectBody();
            if ((paging != null) && (paging.getEndIndex() <= 0)) {
                result |= CLIENT_PAGING;
            }
        }

        // Restores the base so a prior enable or disable does not leak into the next statement.
        this.flags = baseFlags;
        return result;
    }

    protected void enableForwardOnly() {
        // For example, a base of 8 becomes 9.
        flags = baseFlags | FORWARD_ONLY;
    }

    protected void disableForwardOnly() {
        // Clears only bit 0, the FORWARD_ONLY bit, and keeps every other base bit.
        flags = baseFlags & ~1;
    }

    protected void enableScrollable() {
        flags = baseFlags | SCROLLABLE;
    }

    protected PagingOptions createPageResult(ProviderApi connection, Statement2 stmt) {
        return null;
    }
}
