package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class ConnectionDialogPartsTest {
	@Test
	void anEnumeratedPropertyOffersAllItsValues() {
		PropertyTableModel model = new PropertyTableModel();
		model.addRow("Basic", "Auth Scheme", "AuthScheme", "String", "OAuthPKCE", "", new String[] { "Basic", "OAuth", "OAuthPKCE" }, false, false);
		PropertyTable table = new PropertyTable();
		table.setModel(model);
		JComboBox<?> box = (JComboBox<?>) ((DefaultCellEditor) table.getCellEditor(1, 1)).getComponent();
		assertEquals(3, box.getItemCount());
		assertEquals("Basic", box.getItemAt(0));
	}

	@Test
	void columnsCarryTheJdbcTypeName() throws Exception {
		try (StandIn standIn = StandIn.start()) {
			ConnectionHolder2 holder = new ConnectionHolder2();
			holder.connect("AuthScheme=Basic;User=" + standIn.user + ";Password=" + standIn.password + ";LoginURL=" + standIn.loginUrl());
			try {
				List<String[]> columns = holder.getColumns(null, null, "Account");
				assertTrue(columns.stream().anyMatch(c -> "Id".equals(c[0]) && "string".equals(c[1])), "Id (string)");
			} finally {
				holder.close();
			}
		}
	}

	@Test
	void proceduresCarryTheirDescription() throws Exception {
		ConnectionHolder2 holder = new ConnectionHolder2();
		holder.initialize("AuthScheme=Basic;LoginURL=https://localhost:1");
		HashMap<?, ?> limit = holder.getProcedures().stream().map(p -> p[0]).filter(p -> "GetLimitInfo".equals(p.get("ProcedureName"))).findFirst().get();
		assertTrue(String.valueOf(limit.get("Description")).startsWith("Fetches API usage"));
	}
}
