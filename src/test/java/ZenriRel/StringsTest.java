package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringsTest
{
	@Test
	void formatReplacesPlaceholdersAndKeepsQuotesLiteral()
	{
		assertEquals("Unable to drop 'T1'. Error: boom {5}",
				Strings.format("Unable to drop '{0}'. Error: {1} {5}", "T1", "boom"));
	}

	@Test
	void formatWithoutLiteralQuotesFollowsMessageFormat()
	{
		assertEquals("it's {0} and x", Strings.format("it''s '{0}' and {0}", false, new Object[] {"x"}));
	}

	@Test
	void splitKeepsOrDropsEmptyEntries()
	{
		assertArrayEquals(new String[] {"a", "", "b", ""}, Strings.split("a||||b||", "||"));
		assertArrayEquals(new String[] {"a", "b"}, Strings.split("\\a\\\\b\\", true, "\\"));
	}

	@Test
	void splitLineUnquotesCsvCells()
	{
		assertArrayEquals(new String[] {"id", "say \"hi\", you", ""}, Strings.splitLine("id,\"say \"\"hi\"\", you\",", ","));
	}

	@Test
	void escapeAndUnescapeRoundTripWithEscapeChar()
	{
		String escaped = Strings.escape("a\\b'c", new char[] {'\''}, '\\');
		assertEquals("a\\\\b\\'c", escaped);
		assertEquals("a\\b'c", Strings.unescape(escaped, new char[] {'\''}, '\\'));
	}

	@Test
	void unescapeDecodesHtmlEntities()
	{
		assertEquals("<a href=\"x\">&+</a>", Strings.unescape("&lt;a href=&quot;x&quot;&gt;&amp;&#x2b;&lt;/a&gt;"));
	}

	@Test
	void toBooleanAndToIntFallBackToDefault()
	{
		assertTrue(Strings.toBoolean(" Yes ", false));
		assertFalse(Strings.toBoolean("0", true));
		assertTrue(Strings.toBoolean("maybe", true));
		assertEquals(42, Strings.toInt(" 42 ", 0));
		assertEquals(7, Strings.toInt("4x", 7));
	}

	@Test
	void comparesNamesIgnoringCaseAndOffsets()
	{
		assertTrue(Strings.equal("Completed", "COMPLETED"));
		assertTrue(Strings.equal(null, null));
		assertFalse(Strings.equal("a", null));
		assertTrue(Strings.matchesAt("@Name", 1, "xNAME", 1));
		assertFalse(Strings.matchesAt("@Name", 1, "Names", 0));
	}
}
