package ZenriRel;

// A MySQL front's connection to this driver: the driver's connection context with the driver name and connection string it was opened with.
class RemotingConnection implements DataConnection {
  final ConnectionContext context;
  final String driver;
  final String connectionUrl;

  RemotingConnection(ConnectionContext context, String driver, String connectionUrl) {
    this.context = context;
    this.driver = driver;
    this.connectionUrl = connectionUrl;
  }
}
