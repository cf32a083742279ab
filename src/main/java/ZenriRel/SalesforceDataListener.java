/*
 * Names SalesforceDataCallback under another interface type without adding members.
 */
package ZenriRel;

public interface SalesforceDataListener extends SalesforceDataCallback {
}
