package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConnectionHolder2Test {
	private static String url(StandIn standIn, String password) {
		return "jdbc:salesforce:AuthScheme=Basic;User=" + standIn.user + ";Password=" + password + ";LoginURL=" + standIn.loginUrl() + ";";
	}

	@Test
	void connectsWithAUrlAndListsTheTables() throws Exception {
		try (StandIn standIn = StandIn.start()) {
			ConnectionHolder2 holder = new ConnectionHolder2();
			holder.connect(url(standIn, standIn.password));
			try {
				List<String[]> tables = holder.getTables();
				assertTrue(tables.stream().anyMatch(t -> "Account".equals(t[2])), "Account is among the listed tables");
			} finally {
				holder.close();
			}
		}
	}
}
