/*
 * Adapts a ProviderApi to ValueStore: property reads and writes pass straight to the wrapped
 * connection, and getSettings returns that same object. An exception thrown by a write does not
 * reach the caller.
 */
package ZenriRel;

// Exposes a ProviderApi through the ValueStore interface
public class ConnectionWrapper implements ValueStore {
    private ProviderApi connection;

    public ConnectionWrapper(ProviderApi p_conn) {
        connection = p_conn;
    }

    @Override
    public String getProperty(String key) {
        return connection.getProperty(key);
    }

    @Override
    public void setProperty(String key, String value) {
        try {
            connection.setProperty(key, value);
        } catch (Exception ex) {
        }
    }

    @Override
    public ProviderApi getSettings() {
        return connection;
    }
}
