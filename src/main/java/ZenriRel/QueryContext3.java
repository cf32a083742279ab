/*
 * Base for a query context whose subclasses supply the open state, the session and the select,
 * where, order-by and from sections; the owner is kept here.
 */
package ZenriRel;

public abstract class QueryContext3
{
  private QueryOwner owner = null;
  
  public abstract boolean isOpen();
  
  /**
   * Reads a property from the session, giving null when findSession finds none.
   */
  public Object getValue(String key)
    throws Exception
  {
    ConnectionHolder connection = findSession();
    if (connection == null) {
      return null;
    }
    return connection.getProperty(key);
  }
  
  public abstract ConnectionHolder findSession();
  
  public abstract SelectSection getSelect();
  
  public abstract ClauseSection getWhere();
  
  public abstract ClauseSection getOrderBy();
  
  public abstract ValueConverter getFromClause();
  
  public QueryOwner getOwner()
  {
    return owner;
  }
  
  public void setOwner(QueryOwner newOwner)
  {
    owner = newOwner;
  }
}
