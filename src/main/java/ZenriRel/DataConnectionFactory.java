package ZenriRel;

// Opens the connection a MySQL front serves its clients from, given the user, the driver, its connection string and further settings.
interface DataConnectionFactory {
  DataConnection createConnection(String userName, String driver, String connectionUrl, String settings) throws Exception;
}
