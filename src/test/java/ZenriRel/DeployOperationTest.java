package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DeployOperationTest
{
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
