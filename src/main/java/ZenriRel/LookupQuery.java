package ZenriRel;

import java.util.Hashtable;

// A query answered by running a procedure script found through a ProcedureLookup: the lookup, the connection it runs on, the procedure and its named inputs.
abstract class LookupQuery {
	protected final ProcedureLookup lookup;
	protected final ConnectionConfig connection;
	protected final Object query;
	protected final Hashtable input;

	protected LookupQuery(ProcedureLookup lookup, ConnectionConfig connection, Object query, Hashtable input) {
		this.lookup = lookup;
		this.connection = connection;
		this.query = query;
		this.input = input;
	}
}
