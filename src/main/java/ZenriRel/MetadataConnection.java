package ZenriRel;

// An executor that also reaches the connection (database) it serves.
public interface MetadataConnection extends Executor
{
    ConnectionHolder getDatabase();
}
