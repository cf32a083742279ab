package ZenriRel;

// A SQL command that is not a query (e.g. RENAME TABLE).
public abstract class SqlCommand
{
    protected SqlCommand(CommandType kind, CloneableList<CommandArgument> arguments, boolean returnsRows, boolean modifiesData, boolean transactional)
    {
    }
}
