/*
 * Marker interface that adds no members to the callback interface it extends.
 */
package ZenriRel;

public interface RecordSource extends SalesforceDataCallback {
	
}
