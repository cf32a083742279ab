package ZenriRel;

// Base of the callbacks a ServerBase hands to other parts; keeps the server and the object it serves.
abstract class ServerAdapter implements ServerCallback
{
	protected final ServerBase server;
	protected final Object target;

	ServerAdapter(ServerBase server, Object target)
	{
		this.server = server;
		this.target = target;
	}
}
