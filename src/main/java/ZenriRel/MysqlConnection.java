package ZenriRel;

// A client connection of the MySQL-protocol server: its session variables start as a copy of the server's global ones.
class MysqlConnection {
	private final ServerState state;

	// The server's global variables and this connection's session variables.
	static final class ServerState {
		final SessionVariables globalVariables;
		final SessionVariables sessionVariables;

		ServerState(SessionVariables globalVariables, SessionVariables sessionVariables) {
			this.globalVariables = globalVariables;
			this.sessionVariables = sessionVariables;
		}
	}

	MysqlConnection(SessionVariables globalVariables) {
		this.state = new ServerState(globalVariables, globalVariables.copy());
	}

	ServerState getServerState() {
		return state;
	}
}
