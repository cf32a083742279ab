package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JoinThroughDriverTest {
	private static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		standIn = StandIn.start();
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	private static List<String> pairs(Connection connection, String sql) throws SQLException {
		List<String> pairs = new ArrayList<String>();
		ResultSet rows = connection.createStatement().executeQuery(sql);
		while (rows.next()) {
			pairs.add(rows.getString(1) + "=" + rows.getString(2));
		}
		return pairs;
	}

	@Test
	void joinsOnALookupBecomeSoqlRelationshipQueries() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:salesforce:AuthScheme=Basic;LoginURL=" + standIn.loginUrl(), standIn.user, standIn.password)) {
			assertEquals(List.of("Lovelace=Acme Energy", "Hopper=Acme Energy", "Turing=Northwind Banking", "Noether=Sunrise Solar", "Goedel=null"),
					pairs(connection, "SELECT c.LastName, a.Name FROM Contact c LEFT JOIN Account a ON c.AccountId = a.Id"));
			assertEquals(4, pairs(connection, "SELECT c.LastName, a.Name FROM Contact c JOIN Account a ON c.AccountId = a.Id").size());
			assertEquals(List.of("Lovelace=Acme Energy", "Hopper=Acme Energy", "Noether=Sunrise Solar"),
					pairs(connection, "SELECT c.LastName, a.Name FROM Contact c JOIN Account a ON c.AccountId = a.Id WHERE a.Industry = 'Energy'"));
			List<String> children = pairs(connection, "SELECT a.Name, c.LastName FROM Account a LEFT JOIN Contact c ON c.AccountId = a.Id");
			assertEquals(8, children.size());
			assertTrue(children.containsAll(List.of("Acme Energy=Hopper", "Initech=null")));
		}
	}
}
