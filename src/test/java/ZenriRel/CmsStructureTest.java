package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.Test;

class CmsStructureTest {

    @Test
    void nameIsReadAsRelativeDistinguishedNames() {
        byte[] name = new X500Principal("CN=Test Signer,O=Zenri").getEncoded();
        Vector<NameEntry> entries = new Vector<>();
        NameEntry.readList(new DerReader(name), entries);
        assertEquals(2, entries.size());
        assertEquals("2.5.4.10", entries.get(0).values.get(0).type);
        assertEquals("Zenri", entries.get(0).values.get(0).value);
        assertEquals("Test Signer", entries.get(1).values.get(0).value);
    }

    @Test
    void implicitlyTaggedAlgorithmIsRead() {
        XmlWriter w = new XmlWriter();
        w.beginTagged(0xA0);
        w.writeOid("1.2.840.113549.1.5.12");
        w.writeInt(7);
        w.endTagged();
        AlgorithmIdentifier id = new AlgorithmIdentifier();
        id.decode(new DerReader(w.toByteArray()), 0xA0);
        assertEquals("1.2.840.113549.1.5.12", id.algorithm.oid);
        assertArrayEquals(new byte[] { 0x02, 0x01, 0x07 }, id.parameters);
    }

    @Test
    void keyHolderTellsKeyIdentifierFromIssuerAndSerial() {
        KeyHolder byId = new KeyHolder();
        byId.read(new DerReader(new byte[] { (byte) 0x80, 0x02, 0x0A, 0x0B }));
        assertArrayEquals(new byte[] { 0x0A, 0x0B }, byId.rawKey);
        assertNull(byId.keyPair);

        XmlWriter w = new XmlWriter();
        w.beginSequence();
        w.writeEncoded(new X500Principal("CN=Issuer").getEncoded());
        w.writeInt(300);
        w.endSequence();
        KeyHolder bySerial = new KeyHolder();
        bySerial.read(new DerReader(w.toByteArray()));
        assertArrayEquals(new byte[] { 0x01, 0x2C }, bySerial.keyPair.serialNumber);
        assertArrayEquals(new X500Principal("CN=Issuer").getEncoded(), bySerial.keyPair.issuer);
    }
}
