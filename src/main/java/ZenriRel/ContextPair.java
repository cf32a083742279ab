/*
 * Holds a query source and the connection it runs on, in two final fields set by the constructor.
 */
package ZenriRel;

public class ContextPair {
    public final AbstractSourceObject query;
    public final ConnectionInfo connection;

    public ContextPair(AbstractSourceObject query, ConnectionInfo connection) {
        this.query = query;
        this.connection = connection;
    }
}
