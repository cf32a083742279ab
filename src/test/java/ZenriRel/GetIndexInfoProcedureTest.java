package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class GetIndexInfoProcedureTest {

	@Test
	void theKeyIsTheUniquePrimaryIndexAndExternalIdsAreIndexedPlainColumnsAreNot() throws Exception {
		Hashtable<String, Class> operations = new Hashtable<String, Class>();
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTINDEXES", GetIndexInfoProcedure.class);
		operations.put("RSSBUS.SALESFORCEADOOPS.LISTCOLUMNS", ConnectionCoreTest.Columns.class);
		ConnectionCore core = new ConnectionCore(new ConnectionContext("Salesforce"), operations);
		IndexInfo[] indexes = core.listIndexes(null, null, "Account");
		assertEquals(2, indexes.length);
		assertEquals("PK_Account", indexes[0].getName());
		assertEquals("Id", indexes[0].column);
		assertTrue(indexes[0].unique);
		assertEquals("Number__c", indexes[1].column);
		assertFalse(indexes[1].unique);
		assertThrows(ApiException3.class, () -> core.listIndexes(null, null, null));
	}
}
