/*
 * Creates a remoting data connection after checking that the driver and connection URL are
 * non-empty. The provider manager builds the underlying context from the URL.
 */
package ZenriRel;

public class JdbcConnectionFactory implements DataConnectionFactory
{
  @Override
  public DataConnection createConnection(String userName, String driver, String connectionUrl, String settings)
    throws Exception
  {
    if (Strings.isNullOrEmpty(driver)) {
      throw SqlErrors.fromError(new ConnectionError("The driver can't be empty."));
    }
    if (Strings.isNullOrEmpty(connectionUrl)) {
      throw SqlErrors.fromError(new ConnectionError("The connection string can't be empty."));
    }
    try
    {
      ConnectionContext connection = (ConnectionContext)ProviderManager.getInstance().create("MySql Remoting JDBC", connectionUrl);
      
      return new RemotingConnection(connection, driver, connectionUrl);
    }
    catch (Exception e)
    {
      // Errors from the provider or from the connection constructor reach the caller wrapped as
      // SQL errors; the empty-argument errors above are thrown before this block.
      throw SqlErrors.fromThrowable((Throwable)e);
    }
  }
}
