/*
 * Runs a chain of statement handlers: each walks the statement tree and hands every
 * SelectStatement leaf to processLeaf. It then passes the same statement on to the next handler,
 * and the last handler's result is what the whole chain returns.
 */
package ZenriRel;

public abstract class ChainedHandler2
{
    protected final ChainedHandler2 next;
    protected Logger logger = null;
    protected String logContext = null;

    protected ChainedHandler2(ChainedHandler2 next)
    {
        this.next = next;
    }

    public ParsedStatement process(ParsedStatement statement)
    {
        if ((statement.getStatement() != null))
        {
            try
            {
                // Any failure here is logged at level 2 and swallowed, so the next handler still
                // runs; this includes a statement that is not an AbstractLoadStatement.
                processNode((AbstractLoadStatement) statement.getStatement());
            }
            catch (Exception e)
            {
                if (this.logger != null && this.logger.isEnabled(2))
                    this.logger.log(2, this.logContext, StringUtils.getMessage(e));
            }
        }

        return (this.next != null ? this.next.process(statement) : statement);
    }

    protected void processNode(AbstractLoadStatement node) throws Exception
    {
        // Compound nodes are walked left before right, and node kinds other than compound and
        // select are ignored.
        if (node instanceof CompoundStatement)
        {
            this.processNode(((CompoundStatement)node).getLeft());
            this.processNode(((CompoundStatement)node).getRight());
        }
        else
        {
            if (node instanceof SelectStatement)
                this.processLeaf((SelectStatement)node);

        }
    }

    protected void processLeaf(SelectStatement select) throws Exception
    {
    }

    public void setLogger(Logger logger)
    {
        this.logger = logger;
        // Each handler passes the setting down the chain, so setting it on the first handler
        // covers every later one.
        if (this.next != null)
            this.next.setLogger(logger);

    }

    public void setLogContext(String logContext)
    {
        this.logContext = logContext;
        if (this.next != null)
            this.next.setLogContext(logContext);

    }
}
