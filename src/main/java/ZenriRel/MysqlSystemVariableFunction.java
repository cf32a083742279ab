/*
 * Implements a SQL function that returns the value of a MySQL system variable. The function reads
 * the variable from a named connection's server state, using either its global or its session
 * variable set.
 */
package ZenriRel;

import java.sql.Types;

class MysqlSystemVariableFunction extends AbstractFunction
{

  /**
   * Constructor
   * @param grandParent
   */
  public MysqlSystemVariableFunction(FunctionLibrary grandParent)
  {
    super(grandParent, "MYSQL_SYSTEM_VARIABLE", Types.VARCHAR, 3, 3);
  }


  /**
   * @see ZenriRel.AbstractSqlFunction#evaluate(ZenriRel.QueryContext3, java.lang.Object[])
   */
  public Object evaluate(QueryContext3 tctx, Object[] args) throws Exception
  {
    // Arguments arrive as variable name, scope and connection name, so they are read here in
    // reverse order.
    String connectionName = (String)args[2];
    String scope = (String)args[1];
    String variableName = (String)args[0];
    
    Object retObj = null;
    
    MysqlConnection c = (MysqlConnection)registry.getConnection(connectionName);
    SessionVariables systemVariables;
    // The scope comparison ignores case, so "global" also selects the global set; any other scope
    // string falls back to the session set.
    if (Strings.equalsIgnoreCase("GLOBAL", scope))
    {
      systemVariables = c.getServerState().globalVariables;
    }
    else
    {
      systemVariables = c.getServerState().sessionVariables;
    }

    retObj = systemVariables.get(variableName);
    
    return retObj;
  }

}
