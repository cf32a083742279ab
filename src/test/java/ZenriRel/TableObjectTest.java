package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TableObjectTest
{
	@Test
	void createTableGivesLabelAndColumns() throws Exception
	{
		TableObject table = TableObject.parse("CREATE TABLE [My Widget] (Name2 varchar(80) NOT NULL, Price decimal(10,2), Notes varchar(300));");
		assertEquals("My Widget", table.getDisplayName());
		assertEquals(3, table.getColumns().size());
		assertFalse(table.getColumns().get(0).nullable);
		assertEquals("2", table.getColumns().get(1).scale);
		assertEquals("300", table.getColumns().get(2).length);
	}

	@Test
	void otherStatementsAreRefused()
	{
		assertThrows(ApiException3.class, () -> TableObject.parse("CREATE VIEW v AS SELECT Id FROM Account"));
		assertThrows(ApiException3.class, () -> TableObject.parse("CREATE TABLE Widget"));
	}
}
