package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class StringUtilsTest
{
	@Test
	void splitTrimsPartsAndDropsTrailingEmptyOnes()
	{
		assertArrayEquals(new String[] { "a", "b", "", "c" }, StringUtils.split(" a ; b ;; c ;", true, ";"));
		assertArrayEquals(new String[] { "Account", "Contact" }, StringUtils.splitOn("Account||Contact", "||"));
		assertArrayEquals(new String[0], StringUtils.split(null, ','));
	}

	@Test
	void parseBooleanRejectsUnknownValuesWhileToBooleanFallsBack()
	{
		assertTrue(StringUtils.parseBoolean(" Yes ", false));
		assertFalse(StringUtils.parseBoolean("", false));
		assertThrows(ParseException.class, () -> StringUtils.parseBoolean("maybe", false));
	}

	@Test
	void parseIntRejectsGarbageWhileToIntFallsBack()
	{
		assertEquals(500, StringUtils.parseInt(null, 500));
		assertThrows(ParseException.class, () -> StringUtils.parseInt("12a", 5));
		assertEquals(-1, StringUtils.toInt("12a", -1));
	}

	@Test
	void cleanValueUnquotesJsonStrings()
	{
		assertEquals("Amount \"USD\"", StringUtils.cleanValue(" \"Amount \\\"USD\\\"\" ", true));
		assertEquals("\"x\"", StringUtils.cleanValue("\"x\"", false));
	}

	@Test
	void decodeTextResolvesXmlEntities()
	{
		assertEquals("a<b & 'c' A", StringUtils.decodeText("a&lt;b &amp; &apos;c&apos; &#65;"));
		assertEquals("R&D", StringUtils.decodeText("R&D"));
	}

	@Test
	void quoteWrapsCsvValuesThatNeedIt()
	{
		assertEquals("plain", StringUtils.quote("plain", ",", false));
		assertEquals("\"a,\"\"b\"\"\"", StringUtils.quote("a,\"b\"", ",", false));
	}

	@Test
	void uniqueNameSkipsNamesAlreadyTaken()
	{
		Set<String> seen = new HashSet<String>();
		assertEquals("rsbexpr", StringUtils.uniqueName(seen, "rsbexpr", true));
		assertEquals("rsbexpr1", StringUtils.uniqueName(seen, "rsbexpr", true));
		assertEquals(2, seen.size());
	}

	@Test
	void sortedKeysOrdersMapKeys()
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("name", 1);
		map.put("id", 2);
		assertArrayEquals(new String[] { "id", "name" }, StringUtils.sortedKeys(map, true));
	}
}
