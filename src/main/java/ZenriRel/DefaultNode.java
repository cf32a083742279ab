package ZenriRel;

import java.util.Vector;

// Name ::= SEQUENCE OF RelativeDistinguishedName (SET OF AttributeTypeAndValue); the encoding is kept as read.
class DefaultNode {
    public Vector<Vector<AttributeTypeAndValue>> rdns = new Vector<Vector<AttributeTypeAndValue>>();
    public byte[] encoded = null;

    public void decode(DerReader reader) {
        encoded = reader.readEncoded();
        rdns = new Vector<Vector<AttributeTypeAndValue>>();
        DerReader r = new DerReader(encoded);
        r.beginSequence();
        while (r.hasMore()) {
            Vector<AttributeTypeAndValue> rdn = new Vector<AttributeTypeAndValue>();
            r.beginSet();
            while (r.hasMore()) {
                AttributeTypeAndValue atv = new AttributeTypeAndValue();
                atv.decode(r);
                rdn.add(atv);
            }
            r.endSet();
            rdns.add(rdn);
        }
        r.endSequence();
    }

    public void encode(XmlWriter writer) {
        if (encoded != null) {
            writer.writeEncoded(encoded);
            return;
        }
        writer.beginSequence();
        for (Vector<AttributeTypeAndValue> rdn : rdns) {
            writer.beginTagged(0x31);
            for (AttributeTypeAndValue atv : rdn) {
                atv.encode(writer);
            }
            writer.endTagged();
        }
        writer.endSequence();
    }

    @Override
    public String toString() {
        XmlWriter writer = new XmlWriter();
        encode(writer);
        return new javax.security.auth.x500.X500Principal(writer.toByteArray()).getName();
    }
}
