package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExtensionFilterTest
{
	@Test
	void describeGlobalSobjectsBecomeRowsNamedByTableName() throws Exception
	{
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><describeGlobalResponse><result>"
				+ "<encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>"
				+ "<sobjects><createable>true</createable><custom>false</custom><keyPrefix>001</keyPrefix><label>Account</label><name>Account</name><queryable>true</queryable></sobjects>"
				+ "<sobjects><createable>false</createable><custom>true</custom><label>Widget</label><name>Widget__c</name><queryable>false</queryable></sobjects>"
				+ "</result></describeGlobalResponse></soapenv:Body></soapenv:Envelope>";
		ApiRequest request = new ApiRequest();
		DeployRequest parser = ExtensionFilter.newParser(request);
		parser.characters(xml.toCharArray(), 0, xml.length());
		parser.finish();

		assertEquals(2, request.rows.size());
		ConfigMap account = request.rows.get(0);
		assertEquals("Account", account.get("tablename"));
		assertEquals("001", account.get("keyPrefix"));
		assertEquals("true", account.get("queryable"));
		assertEquals("Widget__c", request.rows.get(1).get("tablename"));
		assertEquals("true", request.rows.get(1).get("custom"));
	}
}
