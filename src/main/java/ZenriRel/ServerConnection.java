package ZenriRel;

// A client's connection to the MySQL front and the session (connection id and variables) it carries.
class ServerConnection {
  final MysqlConnection session;

  ServerConnection(MysqlConnection session) {
    this.session = session;
  }
}
