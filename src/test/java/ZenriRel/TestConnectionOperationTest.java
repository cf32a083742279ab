package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TestConnectionOperationTest {
	private static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = StandIn.start();
	}

	@AfterAll
	static void stop() {
		standIn.close();
	}

	private static ConnectionCore core(String password) {
		ConnectionContext settings = new ConnectionContext("Salesforce");
		settings.setOption("AuthScheme", "Basic");
		settings.setOption("User", standIn.user);
		settings.setOption("Password", password);
		settings.setOption("LoginURL", standIn.loginUrl());
		Hashtable<String, Class> operations = new Hashtable<String, Class>();
		operations.put("RSSBUS.SALESFORCEADOOPS.TESTCONNECTION", TestConnectionOperation.class);
		return new ConnectionCore(settings, operations);
	}

	@Test
	void aGoodLoginAnswersWithTheUserAndABadOneFails() throws Exception {
		ConnectionCore core = core(standIn.password);
		RsbItem row = core.invoke("TestConnection", null, null).get(0);
		assertEquals("true", ConnectionCore.value(row, "Connected"));
		assertEquals(standIn.user, ConnectionCore.value(row, "UserName"));
		assertThrows(Exception.class, () -> core(standIn.password + "x").ping());
	}
}
