package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AlterTableStatementTest
{
	@Test
	void addReadsNameTypeSizeNullabilityAndDefault() throws Exception
	{
		AlterTableStatement alter = new AlterTableStatement();
		alter.parse("ALTER TABLE [My Widgets__c] ADD Price decimal(10, 2) NOT NULL, ADD COLUMN [Is Active] boolean DEFAULT 'it''s', Notes varchar(300)");

		assertEquals("My Widgets__c", alter.tableName);
		assertEquals(3, alter.added.size());
		FieldSpec price = alter.added.get(0);
		assertEquals("Price", price.name);
		assertEquals("decimal", price.typeName);
		assertEquals("10", price.length);
		assertEquals("2", price.scale);
		assertFalse(price.nullable);
		assertEquals("Is Active", alter.added.get(1).name);
		assertEquals("it's", alter.added.get(1).defaultValue);
		assertTrue(alter.added.get(2).nullable);
		assertEquals("300", alter.added.get(2).length);
	}

	@Test
	void dropListsColumnsAndOtherStatementsAreRefused() throws Exception
	{
		AlterTableStatement alter = new AlterTableStatement();
		alter.parse("alter table Widget__c drop column Size__c, Color__c;");
		assertEquals("Widget__c", alter.tableName);
		assertEquals(2, alter.dropped.size());
		assertEquals("Color__c", alter.dropped.get(1));

		assertThrows(ApiException3.class, () -> new AlterTableStatement().parse("ALTER TABLE Widget__c RENAME TO Gadget__c"));
	}
}
