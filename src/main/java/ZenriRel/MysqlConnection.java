package ZenriRel;

import java.util.concurrent.atomic.AtomicLong;

// A client connection of the MySQL-protocol server: a connection id numbered from 1, and session variables that start as a copy of the server's global ones.
class MysqlConnection {
	private static final AtomicLong NEXT_ID = new AtomicLong();
	private final long id = NEXT_ID.incrementAndGet();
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

	long getId() {
		return id;
	}

	ServerState getServerState() {
		return state;
	}
}
