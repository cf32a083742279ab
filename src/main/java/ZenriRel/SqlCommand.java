package ZenriRel;

// A SQL command that is not a query (e.g. RENAME TABLE): its kind, its arguments and how it runs.
public abstract class SqlCommand
{
    private final CommandType kind;
    private final CloneableList<CommandArgument> arguments;
    private final boolean returnsRows;
    private final boolean modifiesData;

    protected SqlCommand(CommandType kind, CloneableList<CommandArgument> arguments, boolean returnsRows, boolean modifiesData, boolean transactional)
    {
        this.kind = kind;
        this.arguments = arguments;
        this.returnsRows = returnsRows;
        this.modifiesData = modifiesData;
    }

    public CommandType getKind()
    {
        return kind;
    }

    public CloneableList<CommandArgument> getArguments()
    {
        return arguments;
    }

    public boolean returnsRows()
    {
        return returnsRows;
    }

    public boolean modifiesData()
    {
        return modifiesData;
    }

}
