package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SoapEnvelopeBuilderTest {

    @Test
    void mergesEnvelopeHeaderAndBodyIntoOneDocument() throws Exception {
        SoapEnvelopeBuilder builder = new SoapEnvelopeBuilder("soapenv");
        builder.getEnvelope().queueEntry("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        builder.getHeader().addEmptyElement("SessionHeader").queueEntry("xmlns", "urn:x").addElement("sessionId", "abc").close();
        SoapEnvelopeBuilder.BodyBuilder body = SoapEnvelopeBuilder.createBody("soapenv")
                .addEmptyElement("create").queueEntry("xmlns", "urn:x");
        body.addTypedElement("Name", "a<b & \"c\"");
        body.close();
        builder.setBody(body);

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Header><SessionHeader xmlns=\"urn:x\"><sessionId>abc</sessionId></SessionHeader></soapenv:Header>"
                + "<soapenv:Body><create xmlns=\"urn:x\"><Name>a&lt;b &amp; \"c\"</Name></create></soapenv:Body>"
                + "</soapenv:Envelope>", builder.toXml());
    }

    @Test
    void repeatedSiblingsStaySeparateAndMarkupIsKeptVerbatim() throws Exception {
        SoapEnvelopeBuilder.BodyBuilder body = SoapEnvelopeBuilder.createBody("s");
        body.addEmptyElement("ids");
        body.addTypedElement("id", "1");
        body.close();
        body.addEmptyElement("ids");
        body.addTypedElement("id", "2");
        body.close();
        body.addElementWithFlags("raw", "<x>1</x>", 8);
        body.addElementWithFlags("skipped", null, 2);
        XmlMessage message = new XmlMessage();
        message.setFormatted(false);
        body.flush(message);

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope><s:Body><ids><id>1</id></ids><ids><id>2</id></ids><raw><x>1</x></raw></s:Body></s:Envelope>",
                message.toString());
    }
}
