package ZenriRel;

import java.security.spec.PKCS8EncodedKeySpec;

// A raw EdDSA private key as its PKCS#8 PrivateKeyInfo (RFC 8410).
class EncryptionKeySpec extends PKCS8EncodedKeySpec
    {
    public EncryptionKeySpec(byte[] privateKey, EdDsaParameterSpec spec)
        {
        super(encode(privateKey, spec));
        }

    static byte[] encode(byte[] privateKey, EdDsaParameterSpec spec)
        {
        XmlWriter inner = new XmlWriter();
        inner.writeBytes(privateKey);
        XmlWriter w = new XmlWriter();
        w.beginSequence();
        w.writeInt(0);
        w.beginSequence();
        w.writeOid(EdDsaKeyData.curveOid(spec.getAlgorithm()));
        w.endSequence();
        w.writeBytes(inner.toByteArray());
        w.endSequence();
        return w.toByteArray();
        }
    }
