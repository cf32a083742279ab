/*
 * Marker interface that adds no members of its own to SalesforceDataCallback.
 */
package ZenriRel;

public interface ApiMarker2 extends SalesforceDataCallback
{
}
