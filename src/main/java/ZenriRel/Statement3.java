package ZenriRel;

import java.util.Hashtable;

// An executable statement: its parsed query, its text built from flagged tokens, parameter metadata and bound arguments; execute(ElementList) binds, prepares and runs execute().
public abstract class Statement3
{
    protected BindOptions bindOptions;
    protected ConnectionContext connection;
    protected SelectQuery statement;
    protected Statement2 command;
    protected ElementList elements;
    protected ElementList arguments;
    protected FieldMetadata[] metadata;
    protected MetadataList parameters;
    protected Hashtable properties = new Hashtable();
    protected boolean enabled;
    protected boolean executeFlag;
    protected int flags;
    private final StringBuilder text = new StringBuilder();
    private String operation;

    public FieldMetadata[] getMetadata() throws Exception
    {
        return metadata;
    }

    public MetadataList getParameters() throws Exception
    {
        return parameters;
    }

    public Hashtable getProperties()
    {
        return properties;
    }

    public int getFlags()
    {
        return flags;
    }

    public int getStatementType()
    {
        return statement == null ? -1 : statement.getStatementType().ordinal();
    }

    public void prepare() throws Exception
    {
        text.setLength(0);
        rewriteToCall();
        if (operation != null)
            appendToken(0, operation);
        appendExecuteKeyword();
        if (statement != null && statement.getText() != null)
            appendToken(0, statement.getText());
    }

    public void appendExecuteKeyword() throws Exception
    {
    }

    public void rewriteToCall() throws Exception
    {
    }

    public void appendToken(int flag, String token)
    {
        flags |= flag;
        if (token == null || token.length() == 0)
            return;
        if (text.length() > 0)
            text.append(' ');
        text.append(token);
    }

    public void setOperation(int flag, String operation)
    {
        flags |= flag;
        this.operation = operation;
    }

    public String getStatementText()
    {
        if (text.length() == 0 && statement != null)
            return statement.getText();
        return text.toString();
    }

    public Result execute() throws Exception
    {
        throw StatementErrors.create(ErrorCategory.STMT, "The statement [{0}] has no execution of its own.", getStatementText());
    }

    public Result execute(ElementList elements) throws Exception
    {
        this.elements = elements;
        this.arguments = elements;
        prepare();
        return execute();
    }

    public Result getAlternate() throws Exception
    {
        return null;
    }

    public void close() throws Exception
    {
        this.elements = null;
        this.arguments = null;
        this.metadata = null;
    }
}
