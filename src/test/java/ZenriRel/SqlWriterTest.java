package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SqlWriterTest {

	@Test
	void writesTheTableSetOnASelectAndLeavesOutAnEmptyAlias() throws Exception {
		SelectQuery parsed = SelectQuery.parse("SELECT Id FROM \"CData\".\"Salesforce\".\"Account\" a WHERE Name = 'x'");
		SelectStatement preview = new SelectStatement((ParseContext) null);
		preview.setTable(SqlIdentifier.copyBuilder(parsed.getTable()).setSchema("").build());
		CloneableList<FieldExpression> columns = new CloneableList<>();
		columns.add(new WhereExpression());
		preview.setColumns(columns);
		preview.setLimit(new LiteralExpression(FieldRef.NUMBER, "25"));
		assertEquals("SELECT * FROM CData.Salesforce.Account LIMIT 25", SqlWriter.create().write(preview));
	}
}
