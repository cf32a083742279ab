package ZenriRel;

// The top of the connection chain for a connection that can log in again at will: each duplicate is a chain of its own, with its own session.
public class LegacyConnectionAdapter extends ConnectionLayer {
	public LegacyConnectionAdapter(ConnectionHolder connection, MetadataConnection2 next) {
		super(connection, next);
	}

	public MetadataConnection2 duplicate() throws Exception {
		return new LegacyConnectionAdapter(connection, next.duplicate());
	}
}
