package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XmlValueWriterTest {

    @Test
    void sharesParentElementsAndEscapesValues() {
        XmlValueWriter writer = new XmlValueWriter();
        writer.setFormatted(false);
        writer.put("Address/street", "1 < 2");
        writer.put("Address/city", "Paris");
        assertEquals("<Address><street>1 &lt; 2</street><city>Paris</city></Address>", writer.toString());
    }
}
