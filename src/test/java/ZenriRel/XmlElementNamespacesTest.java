package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XmlElementNamespacesTest {

    @Test
    void elementResolvesItsPrefixesAndTracksTheNamespacesItUses() {
        AliasTable table = new AliasTable();
        table.add("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        table.add("urn", "urn:enterprise.soap.sforce.com");
        XmlElementNamespaces element = new XmlElementNamespaces();
        element.writeTo(table);

        Stopwatch uri = new Stopwatch();
        assertTrue(element.resolvesTo("urn", uri));
        assertEquals("urn:enterprise.soap.sforce.com", uri.value());
        assertFalse(element.resolvesTo("xsi", uri));

        element.markUsed("urn");
        element.markUsed("soapenv");
        element.markUsed("urn");
        assertEquals(2, element.usedCount());
        element.unmarkUsed("urn");
        assertFalse(element.isUsed("urn"));
        assertTrue(element.isUsed("soapenv"));
    }
}
