package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
