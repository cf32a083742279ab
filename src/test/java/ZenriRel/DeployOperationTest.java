package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;

class DeployOperationTest
{
	@Test
	void aDeployedObjectFileIsAppliedAndCounted() throws Exception
	{
		Path zip = Files.createTempFile("deploy", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("unpackaged/objects/Gadget__c.object"));
			out.write(("<CustomObject xmlns=\"http://soap.sforce.com/2006/04/metadata\"><fields><fullName>Size__c</fullName><label>Size</label>"
					+ "<type>Number</type><precision>18</precision><scale>0</scale></fields><label>Gadget</label><pluralLabel>Gadgets</pluralLabel>"
					+ "<nameField><label>Gadget Name</label><type>Text</type></nameField></CustomObject>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("unpackaged/objects/Broken__c.object"));
			out.write("<CustomObject xmlns=\"http://soap.sforce.com/2006/04/metadata\"><fields><fullName>Odd__c</fullName><type>Hologram</type></fields></CustomObject>"
					.getBytes(StandardCharsets.UTF_8));
		}
		try (StandIn salesforce = StandIn.start()) {
			ConnectionContext connection = new ConnectionContext("Salesforce");
			connection.setProperty("LoginURL", salesforce.loginUrl());
			connection.setProperty("User", salesforce.user);
			connection.setProperty("Password", salesforce.password);
			ConfigMap inputs = new ConfigMap();
			inputs.put("FullPath", zip.toString());
			ApiRequest request = new ApiRequest(inputs);
			request.setAttribute("connection", connection);

			new DeployOperation().execute(request);

			ConfigMap result = request.rows.get(0);
			assertEquals("SucceededPartial", result.get("Status"));
			assertEquals("false", result.get("Success"));
			assertEquals("1", result.get("NumberComponentErrors"));
			assertEquals("2", result.get("NumberComponentsTotal"));
		}
	}

	@Test
	void deployRequestCarriesZipAndOptionsAsElements() throws Exception
	{
		ConfigMap inputs = new ConfigMap();
		inputs.put("IgnoreWarnings", "true");
		inputs.put("RunTests", "FooTest, BarTest");
		String xml = DeployOperation.buildDeployRequest(inputs, "UEsDBA==").toXml();

		assertTrue(xml.contains("<deploy xmlns=\"http://soap.sforce.com/2006/04/metadata\"><ZipFile>UEsDBA==</ZipFile><DeployOptions>"), xml);
		assertTrue(xml.contains("<ignoreWarnings>true</ignoreWarnings>"), xml);
		assertTrue(xml.contains("<rollbackOnError>false</rollbackOnError>"), xml);
		assertTrue(xml.contains("<runTests>FooTest</runTests><runTests>BarTest</runTests></DeployOptions>"), xml);
		assertFalse(xml.contains("testLevel"), xml);
	}
}
