/*
 * Holds the to-be-signed part of an X.509 certificate and converts it to and from DER. decode and
 * encode visit the fields in the same order: optional version, serial number, signature algorithm,
 * issuer, validity, subject and public key info. After those come the optional unique IDs and
 * extensions. Nested parts decode and encode themselves through the same reader or writer.
 */
package ZenriRel;

import java.util.Vector;

class TbsCertificateData {
    /**
     * Stored as the encoded integer, so 0 is the X.509 default that encoding leaves out.
     */
    public int version = 0;
    public byte[] serialNumber = ThreadUtil.EMPTY_BYTES;
    public AlgorithmIdentifier signature = new AlgorithmIdentifier();
    public DefaultNode issuer = new DefaultNode();
    public ValidityPeriod validity = new ValidityPeriod();
    public DefaultNode subject = new DefaultNode();
    public PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();
    /**
     * Null here and in subjectUniqueId and extensions means the field is absent, and encode skips
     * it.
     */
    public byte[] issuerUniqueId = null;
    public byte[] subjectUniqueId = null;
    public Vector<ProtoEntry> extensions = null;

    public TbsCertificateData() {
    }

    public void decode(DerReader der) {
        der.beginSequence();

        // Set up version
        if (der.peekTag() == 0xA0) {
            // Explicit context tag [0] wraps the version; when it is absent the version defaults
            // to 0.
            der.beginTagged(0xA0);
            version = der.readInt();
            der.endTagged();
        } else {
            version = 0;
        }

        serialNumber = der.readIntegerBytes();
        signature.decode(der);
        issuer.decode(der);
        validity.decode(der);
        subject.decode(der);
        subjectPublicKeyInfo.decode(der);

        // The remaining tags may appear in any order: 0x81 and 0x82 are the issuer and subject
        // unique IDs, and 0xA3 wraps the extensions. Any other tag throws error 446, and a second
        // 0xA3 replaces the earlier list.
        while (der.hasMore()) {
            int tag = der.peekTag();
            if (tag == 0x81) {
                issuerUniqueId = der.readBytes();
            } else if (tag == 0x82) {
                subjectUniqueId = der.readBytes();
            } else if (tag != 0xA3) {
                throw new ApiException(446, "Unsupported TBSCertificate tag " + tag);
            } else {
                der.beginTagged(tag);
                extensions = new Vector<ProtoEntry>();
                ProtoEntry.readList(der, extensions);
                der.endTagged();
            }
        }

        der.endSequence();
    }

    public void encode(XmlWriter der) {
        der.beginSequence();

        // Leaving out version 0 mirrors decode's default, so a decode and encode round trip keeps
        // the same bytes for this field.
        if (version != 0) {
            der.beginTagged(0xA0);
            der.writeInt(version);
            der.endTagged();
        }

        der.writeIntegerBytes(serialNumber);

        signature.encode(der);

        issuer.encode(der);

        validity.encode(der);
        subject.encode(der);
        subjectPublicKeyInfo.encode(der);

        // Optional fields are written only when set, in tag order 0x81, 0x82, 0xA3.
        if (issuerUniqueId != null) {
            der.writeTaggedBytes(0x81, issuerUniqueId);
        }

        if (subjectUniqueId != null) {
            der.writeTaggedBytes(0x82, subjectUniqueId);
        }

        if (extensions != null) {
            der.beginTagged(0xA3);
            ProtoEntry.writeList(extensions, der);
            der.endTagged();
        }

        der.endSequence();
    }
}
