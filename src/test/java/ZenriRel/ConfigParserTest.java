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
}
