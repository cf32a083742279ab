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
	void pseudoColumnValueIsReadFromTheCriteriaOfTheTable() throws Exception
	{
		AbstractSourceObject select = SelectQuery.parse("SELECT Id FROM Account WHERE Name = 'x' AND SOQL = 'WHERE Id != null'").getSource();
		assertEquals("WHERE Id != null", ConfigParser.getProperty(select.getTableReference(), "soql"));
		assertEquals(null, ConfigParser.getProperty(select.getTableReference(), "TableName"));
	}
}
