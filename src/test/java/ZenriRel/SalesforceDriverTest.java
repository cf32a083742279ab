package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SalesforceDriverTest {

	@Test
	void theDriverManagerOpensAUrlThatRunsASelectAndListsTables() throws Exception {
		try (StandIn standIn = StandIn.start()) {
			assertNull(new SalesforceDriver().connect("jdbc:postgresql://127.0.0.1/x", null));
			String url = "jdbc:salesforce:AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password + ";LoginURL=" + standIn.loginUrl();
			try (Connection connection = DriverManager.getConnection(url)) {
				ResultSet rows = connection.createStatement().executeQuery("SELECT Name, BillingCity FROM Account WHERE Industry = 'Energy' ORDER BY Name");
				assertTrue(rows.next());
				assertEquals("Acme Energy", rows.getString("Name"));
				assertEquals("Houston", rows.getString(2));
				assertTrue(rows.next());
				assertEquals("Sunrise Solar", rows.getString("Name"));
				assertFalse(rows.next());

				List<String> tables = new ArrayList<String>();
				ResultSet found = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
				while (found.next()) {
					tables.add(found.getString("TABLE_NAME"));
				}
				assertTrue(tables.contains("Account"));
				assertTrue(tables.contains("Contact"));
			}
		}
	}
}
