package ZenriRel;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import org.junit.jupiter.api.Test;

class EcKeyContainerTest {

    @Test
    void encodedKeyIsReadBackByTheJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        java.security.KeyPair pair = gen.generateKeyPair();
        ECPrivateKey priv = (ECPrivateKey) pair.getPrivate();
        ECPublicKey pub = (ECPublicKey) pair.getPublic();

        byte[] encoded = new EcPrivateKeyImpl(priv.getS(), pub.getW().getAffineX(), pub.getW().getAffineY(), priv.getParams(), "secp256r1").getEncoded();

        XmlWriter pkcs8 = new XmlWriter();
        pkcs8.beginSequence();
        pkcs8.writeInt(0);
        pkcs8.beginSequence();
        pkcs8.writeOid("1.2.840.10045.2.1");
        pkcs8.writeOid("1.2.840.10045.3.1.7");
        pkcs8.endSequence();
        pkcs8.writeBytes(encoded);
        pkcs8.endSequence();
        ECPrivateKey back = (ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(pkcs8.toByteArray()));
        assertEquals(priv.getS(), back.getS());
    }

    @Test
    void valuesAreFittedToTheCurveLength() {
        assertArrayEquals(new byte[] { 0, 0, 1, 2 }, EcKeyComponents.fitToLength(new byte[] { 1, 2 }, 4));
        assertArrayEquals(new byte[] { (byte) 0x80, 1 }, EcKeyComponents.fitToLength(new byte[] { 0, (byte) 0x80, 1 }, 2));
    }
}
