package ZenriRel;

// Runs one kind of parsed statement on a provider and its metadata connection.
public abstract class StatementProcessor
{
    protected final ProviderApi connection;
    protected final MetadataConnection2 metadataConnection;

    protected StatementProcessor(ProviderApi connection, MetadataConnection2 metadataConnection)
    {
        this.connection = connection;
        this.metadataConnection = metadataConnection;
    }

    public abstract Result execute(CacheAware statement, ElementList parameters, int errorMode) throws Exception;
}
