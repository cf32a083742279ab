/*
 * Declares a subclass of BaseMetaDataBase that adds no members.
 */
package ZenriRel;

public class SalesforceMetaDataStub extends BaseMetaDataBase {
	
}
