package ZenriRel;

class ConnectionInfo {

	String connectionUrl;
	String userName;
	String password;
	String database;

}
