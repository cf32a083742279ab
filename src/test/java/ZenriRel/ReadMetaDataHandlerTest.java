package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ReadMetaDataHandlerTest
{
	@Test
	void readMetadataRecordsFillObjectAndFieldDescriptions() throws Exception
	{
		Hashtable<String, String> objects = new Hashtable<String, String>();
		Hashtable<String, Hashtable<String, String>> columns = new Hashtable<String, Hashtable<String, String>>();
		ReadMetaDataHandler handler = new ReadMetaDataHandler(0, null, null, null, null, Arrays.asList("Widget__c", "Gadget__c"), objects, columns);
		handler.read("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<readMetadataResponse xmlns=\"http://soap.sforce.com/2006/04/metadata\"><result>"
				+ "<records xsi:type=\"CustomObject\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><fullName>Widget__c</fullName>"
				+ "<description>Things we sell</description>"
				+ "<fields><fullName>Size__c</fullName><description>Size in cm</description></fields>"
				+ "<fields><fullName>Color__c</fullName></fields></records>"
				+ "<records xsi:type=\"CustomObject\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><fullName>Gadget__c</fullName></records>"
				+ "</result></readMetadataResponse></soapenv:Body></soapenv:Envelope>");

		assertEquals("Things we sell", objects.get("Widget__c"));
		assertFalse(objects.containsKey("Gadget__c"));
		assertEquals("Size in cm", columns.get("Widget__c").get("Size__c"));
		assertNull(columns.get("Widget__c").get("Color__c"));
		assertEquals(0, columns.get("Gadget__c").size());
	}
}
