/*
 * SQL command for renaming a table. The target name is held as a SqlIdentifier that can be
 * replaced after construction.
 */
package ZenriRel;

/**
 * RenameTable Command
 *
 *
 */
public final class RenameTableCommand extends SqlCommand
{
  private SqlIdentifier target;
  
  public RenameTableCommand(SqlIdentifier target)
  {
    // Both constructors start with an empty argument list and the same three false flags. The
    // string form builds the identifier from the name.
    super(CommandType.RENAME_TABLE, new CloneableList<CommandArgument>(), false, false, false);
    this.target = target;
  }


  public RenameTableCommand(String name)
  {
    super(CommandType.RENAME_TABLE, new CloneableList<CommandArgument>(), false, false, false);
    this.target = SqlIdentifier.builderFor(name).build();
  }
  
  
  public SqlIdentifier getTarget()
  {
    return this.target;
  }
  
  public void setTarget(SqlIdentifier target)
  {
    this.target = target;
  }

}
