package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DescribeResultTest
{
	private static ColumnDef column(String name, String label)
	{
		return new ColumnDef(-1, "", "", "Account", name, 12, 0, 255, 0, 0, true, false, false, true, true, true, true,
				null, null, Arrays.asList("label", label, "OTHER:xpath", "/" + name));
	}

	@Test
	void findsColumnsByNameThenByLabel()
	{
		DescribeResult describe = new DescribeResult(new ColumnDef[] { column("Id", "Account ID"), column("Name", "Account Name") });
		assertEquals(1, describe.indexOf("NAME", null));
		assertEquals(0, describe.indexOf("Missing", "account id"));
		assertEquals(-1, describe.indexOf("Missing", "Missing"));
		assertEquals("Name", describe.getDisplayName("name"));
		assertNull(describe.getColumn("Missing"));
	}

	@Test
	void columnAttributesFallBackToOtherPrefix()
	{
		ColumnDef name = column("Name", "Account Name");
		assertEquals("/Name", name.resolve("xpath"));
		assertEquals("Account Name", name.getAttribute("LABEL"));
		assertEquals(12, name.getDataType());
	}
}
