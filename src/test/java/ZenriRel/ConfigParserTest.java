package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigParserTest
{
	@Test
	void valuesAreQuotedOnlyWhenTheSettingsStringNeedsIt()
	{
		assertEquals("plain", ConfigParser.quoteValue("plain"));
		assertEquals("a=b", ConfigParser.quoteValue("a=b"));
		assertEquals("\"x;y\"", ConfigParser.quoteValue("x;y"));
		assertEquals("\"say \"\"hi\"\"\"", ConfigParser.quoteValue("say \"hi\""));
		assertEquals("\" padded \"", ConfigParser.quoteValue(" padded "));
		assertEquals("", ConfigParser.quoteValue(null));
	}

	@Test
	void schemaFileListsColumnsWithTheirKeyAndOtherAttributesAndOnlyTheGivenOperations()
	{
		TableInfo table = new TableInfo("Account", null, null, "TABLE", "Account", "Accounts & more", null,
				java.util.Arrays.asList("OTHER:queryable", "true"));
		FieldMetadata id = new FieldMetadata(1, "Id", "Account ID", "Id", "string", 18, 0, 18, 0, 18,
				false, true, false, false, false, true, true, null, null, java.util.Arrays.asList("OTHER:iskey", "true"));
		FieldMetadata name = new FieldMetadata(2, "Name", "Account Name", "Name", "string", 255, 0, 255, 0, 255,
				false, false, false, true, true, true, true, null, null, java.util.Arrays.asList("OTHER:sf_type", "string"));

		String schema = ConfigParser.buildSchema(table, new FieldMetadata[] { id, name }, "salesforceadoSelect", null, "salesforceadoUpdate", null, null, false);

		assertEquals(true, schema.startsWith("<api:script xmlns:api='http://apiscript.com/ns?v1'>"));
		assertEquals(true, schema.contains("<api:info title='Account' desc='Accounts &amp; more' other:queryable='true'>"));
		assertEquals(true, schema.contains("<attr name='Id' xs:type='string' key='true' readonly='true' required='false' columnsize='18' desc='Account ID' other:iskey='true' />"));
		assertEquals(true, schema.contains("<attr name='Name' xs:type='string' readonly='false' required='true' columnsize='255' desc='Account Name' other:sf_type='string' />"));
		assertEquals(true, schema.contains("<api:script method=\"GET\">\n    <api:call op=\"salesforceadoSelect\">"));
		assertEquals(true, schema.contains("<api:script method=\"MERGE\">"));
		assertEquals(false, schema.contains("method=\"POST\""));
		assertEquals(false, schema.contains("method=\"DELETE\""));
	}

	@Test
	void pseudoColumnValueIsReadFromTheCriteriaOfTheTable() throws Exception
	{
		AbstractSourceObject select = SelectQuery.parse("SELECT Id FROM Account WHERE Name = 'x' AND SOQL = 'WHERE Id != null'").getSource();
		assertEquals("WHERE Id != null", ConfigParser.getProperty(select.getTableReference(), "soql"));
		assertEquals(null, ConfigParser.getProperty(select.getTableReference(), "TableName"));
	}

	@Test
	void onlyAStatementReadingATempTableGoesThroughTheTempTable() throws Exception
	{
		AbstractLoadStatement insert = ConfigParser.toLoadStatement(SelectQuery.parse("INSERT INTO Account (Name) SELECT Name FROM Account#TEMP").getStatement());
		assertEquals("Account#TEMP", insert.getTableName());
		AbstractLoadStatement delete = ConfigParser.toLoadStatement(SelectQuery.parse("DELETE FROM Account WHERE Id IN (SELECT Id FROM Account#TEMP)").getStatement());
		assertEquals("Account#TEMP", delete.getTableName());
		assertEquals(null, ConfigParser.toLoadStatement(SelectQuery.parse("INSERT INTO Account (Name) SELECT Name FROM Contact").getStatement()));
		assertEquals(null, ConfigParser.toLoadStatement(SelectQuery.parse("INSERT INTO Account (Name) VALUES ('x')").getStatement()));
	}

	@Test
	void theIdValueIsFoundAmongAndedConditions() throws Exception
	{
		AbstractElement where = (AbstractElement) SelectQuery.parse("UPDATE Account SET Name = 'x' WHERE Name = 'y' AND Id = '001A'").getWhereClause();
		assertEquals("001A", ConfigParser.extractValue(where, "id"));
		assertEquals(null, ConfigParser.extractValue(where, "OwnerId"));
	}
}
