/*
 * Single-method contract for processing a statement against metadata and a connection.
 */
package ZenriRel;

public interface StatementHandler
{
	void handle(AbstractSourceObject statement, SalesforceMetadataProvider metadataProvider, ConnectionContext connection) throws Exception;
}
