package ZenriRel;

import java.security.spec.X509EncodedKeySpec;

// A raw EdDSA public key as its X.509 SubjectPublicKeyInfo (RFC 8410).
class EdDsaPublicKeySpec extends X509EncodedKeySpec
    {
    public EdDsaPublicKeySpec(byte[] publicKey, EdDsaParameterSpec spec)
        {
        super(encode(publicKey, spec));
        }

    static byte[] encode(byte[] publicKey, EdDsaParameterSpec spec)
        {
        XmlWriter w = new XmlWriter();
        w.beginSequence();
        w.beginSequence();
        w.writeOid(EdDsaKeyData.curveOid(spec.getAlgorithm()));
        w.endSequence();
        byte[] bits = new byte[publicKey.length + 1];
        System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
        w.writeTaggedBytes(0x03, bits);
        w.endSequence();
        return w.toByteArray();
        }
    }
