package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AttributeTypeAndValueTest {

    @Test
    void valuesWithSpecialCharactersAreQuotedAndUnquoted() {
        assertEquals("plain", AttributeTypeAndValue.quote("plain"));
        assertEquals("\"Acme, \\\"Inc\\\"\"", AttributeTypeAndValue.quote("Acme, \"Inc\""));
        assertEquals("Acme, \"Inc\"", AttributeTypeAndValue.unquote(AttributeTypeAndValue.quote("Acme, \"Inc\"")));
    }

    @Test
    void stringTagFollowsAttributeAndCharacters() {
        assertEquals(22, AttributeTypeAndValue.selectTag("1.2.840.113549.1.9.1", "a@b.c"));
        assertEquals(19, AttributeTypeAndValue.selectTag("2.5.4.3", "Plain Name"));
        assertEquals(12, AttributeTypeAndValue.selectTag("2.5.4.3", "Name_\u00e9"));
    }

    @Test
    void encodedNameReadsBackWithShortNamesMappedToOids() {
        AttributeTypeAndValue atv = new AttributeTypeAndValue();
        atv.type = "CN";
        atv.value = "Acme, Inc";
        XmlWriter w = new XmlWriter();
        atv.encode(w);

        AttributeTypeAndValue back = new AttributeTypeAndValue();
        back.decode(new DerReader(w.toByteArray()));
        assertEquals("2.5.4.3", back.type);
        assertEquals("\"Acme, Inc\"", back.value);
    }
}
