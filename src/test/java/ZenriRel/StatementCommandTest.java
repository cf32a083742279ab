package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class StatementCommandTest
{
	@Test
	void rendersAnAlterTableAddThatAlterTableReadsBack() throws Exception
	{
		CloneableList<FieldSpec> columns = TableObject.parse("CREATE TABLE t ([Unit Price] decimal(10,2) NOT NULL, Note varchar(20) DEFAULT 'it''s')").getColumns();
		StatementCommand command = new StatementCommand(null);
		command.setSelector(new RecordSelector(columns, false, false));
		command.setTarget(SqlIdentifier.builderFor("My Widget").build());

		AlterTableStatement alter = new AlterTableStatement();
		alter.parse(new SelectQuery(command).getQueryString());
		assertEquals("My Widget", alter.tableName);
		assertEquals("Unit Price", alter.added.get(0).name);
		assertEquals("2", alter.added.get(0).scale);
		assertFalse(alter.added.get(0).nullable);
		assertEquals("it's", alter.added.get(1).defaultValue);
	}
}
