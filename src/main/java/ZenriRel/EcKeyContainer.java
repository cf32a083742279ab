package ZenriRel;

// ECPrivateKey ::= SEQUENCE { version 1, privateKey OCTET STRING, parameters [0] curve OID, publicKey [1] BIT STRING } (RFC 5915).
class EcKeyContainer {
    public EcKeyComponents key = null;

    public byte[] encode() {
        XmlWriter writer = new XmlWriter();
        writer.beginSequence();
        writer.writeInt(1);
        writer.writeBytes(key.sValue);
        writer.beginTagged(0xA0);
        writer.writeEncoded(key.getCurveOid());
        writer.endTagged();
        writer.beginTagged(0xA1);
        byte[] point = new byte[2 + key.firstComponent.length + key.secondComponent.length];
        point[1] = 0x04;
        System.arraycopy(key.firstComponent, 0, point, 2, key.firstComponent.length);
        System.arraycopy(key.secondComponent, 0, point, 2 + key.firstComponent.length, key.secondComponent.length);
        writer.writeTaggedBytes(0x03, point);
        writer.endTagged();
        writer.endSequence();
        return writer.toByteArray();
    }
}
