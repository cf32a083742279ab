package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageParserTest {

    static RecordEnvelope certificate() {
        RecordEnvelope cert = new RecordEnvelope();
        cert.readFrom(new DerReader(new Certificate2(Certificate2Test.PEM).getEncoded()));
        return cert;
    }

    @Test
    void plainCertificateIsTheGenericChoice() {
        MessageParser parser = new MessageParser();
        parser.parseElement(new DerReader(new Certificate2(Certificate2Test.PEM).getEncoded()));
        assertNotNull(parser.genericElement);
        assertNull(parser.tag160Element);
        assertEquals("CN=Test Signer,O=Zenri", parser.genericElement.header.subject.toString());
    }

    @Test
    void writtenExtendedCertificateIsParsedBack() {
        PacketWriter packet = new PacketWriter();
        packet.header.version = 1;
        packet.header.certificate = certificate();
        packet.body.algorithm.algorithm.oid = "1.2.840.113549.1.1.11";
        packet.body.signature = new byte[] { 1, 2, 3, 4 };
        ProtocolReader writer = new ProtocolReader();
        packet.serialize(writer, 0xA0);
        assertEquals(0xA0, packet.output[0] & 0xFF);

        MessageParser parser = new MessageParser();
        parser.parseElement(new DerReader(packet.output));
        PacketWriter read = parser.tag160Element;
        assertNotNull(read);
        assertEquals(1, read.header.version);
        assertEquals("CN=Test Signer,O=Zenri", read.header.certificate.header.subject.toString());
        assertEquals("1.2.840.113549.1.1.11", read.body.algorithm.algorithm.oid);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, read.body.signature);
        assertArrayEquals(packet.output, read.output);

        packet.serialize(writer, 0x30);
        assertEquals(0x30, packet.output[0] & 0xFF);
    }

    @Test
    void otherCertificateFormatKeepsItsOidAndValue() {
        XmlWriter w = new XmlWriter();
        w.beginTagged(0xA3);
        w.writeOid("1.2.3.4");
        w.writeBytes(new byte[] { 9, 8 });
        w.endTagged();
        MessageParser parser = new MessageParser();
        parser.parseElement(new DerReader(w.toByteArray()));
        assertEquals("1.2.3.4", parser.tag163Element.format);
        assertArrayEquals(new byte[] { 4, 2, 9, 8 }, parser.tag163Element.certificate);
    }
}
