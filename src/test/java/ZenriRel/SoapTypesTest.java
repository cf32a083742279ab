package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class SoapTypesTest
{
	@Test
	void namesMapToSqlTypesIgnoringPrefixCaseAndSize()
	{
		assertEquals(Types.TIMESTAMP, SoapTypes.typeFromName("xsd:dateTime"));
		assertEquals(Types.DECIMAL, SoapTypes.toSqlType("Currency"));
		assertEquals(Types.VARCHAR, SoapTypes.toSqlType("varchar(255)"));
		assertEquals(SoapTypes.UNKNOWN, SoapTypes.toSqlType("geolocation"));
	}

	@Test
	void sqlTypesMapBackToDriverAndSoapNames()
	{
		assertEquals("datetime", SoapTypes.typeName(Types.TIMESTAMP));
		assertEquals("string", SoapTypes.typeName(Types.CLOB));
		assertEquals("xsd:base64Binary", SoapTypes.soapTypeName(Types.VARBINARY));
		assertEquals(Types.BIGINT, SoapTypes.typeFromName(SoapTypes.soapTypeName(Types.BIGINT)));
	}

	@Test
	void sizesComeFromGivenValuesThenTypeNameThenTypeDefaults()
	{
		assertArrayEquals(new int[] { 12, 12, 4 }, SoapTypes.resolveSizes("decimal", Types.DECIMAL, "12", "12", "4", false));
		assertArrayEquals(new int[] { 18, 18, 2 }, SoapTypes.resolveSizes("decimal(18,2)", Types.INTEGER, null, null, null, false));
		assertArrayEquals(new int[] { 10, 10, 0 }, SoapTypes.resolveSizes("int", Types.VARCHAR, null, null, null, false));
		assertArrayEquals(new int[] { -1, -1, -1 }, SoapTypes.resolveSizes("int", Types.INTEGER, null, null, null, true));
	}

	@Test
	void systemTablesAreBuiltInWhateverTheirQualifierOrQuotes()
	{
		assertTrue(SoapTypes.isBuiltIn("[Salesforce].[sys_tables]"));
		assertFalse(SoapTypes.isBuiltIn("Account"));
		assertEquals("LastResultInfo", SoapTypes.removePrefix("Salesforce.[LastResultInfo]"));
	}
}
