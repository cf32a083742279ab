package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class AbstractMetadataServiceTest
{
	private static final AbstractMetadataService SERVICE = new AbstractMetadataService() {};

	private static FieldSpec field(String name, String type, String length, boolean nullable)
	{
		FieldSpec field = new FieldSpec();
		field.name = name;
		field.typeName = type;
		field.length = length;
		field.nullable = nullable;
		return field;
	}

	private static String xml(SoapEnvelopeBuilder.BodyBuilder body) throws Exception
	{
		ClientProvider envelope = ClientProvider.newMessage();
		envelope.setBody(body);
		return envelope.toXml();
	}

	@Test
	void createdFieldsGetTheCustomSuffixAndTheirMetadataType() throws Exception
	{
		CloneableList<FieldSpec> fields = new CloneableList<FieldSpec>();
		fields.add(field("Size", "int", null, true));
		fields.add(field("Notes", "varchar", "1000", false));
		ArrayList<String> nullable = new ArrayList<String>();
		String xml = xml(SERVICE.buildCreateRequest(fields, "Widget__c", nullable));

		assertTrue(xml.contains("<fullName>Widget__c.Size__c</fullName><label>Size</label><type>Number</type><precision>18</precision><scale>0</scale>"), xml);
		assertTrue(xml.contains("<fullName>Widget__c.Notes__c</fullName><label>Notes</label><type>LongTextArea</type><visibleLines>10</visibleLines><required>true</required><length>1000</length>"), xml);
		assertEquals(1, nullable.size());
		assertEquals("Widget__c.Size__c", nullable.get(0));
	}

	@Test
	void checkboxWithoutDefaultAndPrimaryKeyColumnsAreRefused() throws Exception
	{
		CloneableList<FieldSpec> flag = new CloneableList<FieldSpec>();
		flag.add(field("Active", "boolean", null, true));
		assertThrows(ApiException3.class, () -> SERVICE.buildCreateRequest(flag, "Widget__c", new ArrayList<String>()));

		CloneableList<FieldSpec> key = new CloneableList<FieldSpec>();
		key.add(field("Code", "varchar", "20", true));
		key.get(0).externalId = true;
		assertThrows(ApiException3.class, () -> SERVICE.buildCreateRequest(key, "Widget__c", new ArrayList<String>()));
	}
}
