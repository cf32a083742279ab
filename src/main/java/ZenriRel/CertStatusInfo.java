package ZenriRel;

import java.util.Vector;

// One OCSP SingleResponse: cert id, status, update times and extensions.
class CertStatusInfo {
    public static final int GOOD = 0;
    public static final int REVOKED = 1;
    public static final int UNKNOWN = 2;

    public CertId certId = new CertId();
    public int status = UNKNOWN;
    public String revocationTime = null;
    public String thisUpdate = "";
    public String nextUpdate = null;
    public Vector<ProtoEntry> extensions = null;

    public void decode(DerReader reader) {
        reader.beginSequence();
        certId.decode(reader);
        int tag = reader.peekTag();
        if (tag == 0x80) {
            status = GOOD;
            reader.readBytes();
        } else if (tag == 0xA1) {
            status = REVOKED;
            reader.beginTagged(tag);
            revocationTime = reader.readString();
            reader.endTagged();
        } else if (tag == 0x82) {
            status = UNKNOWN;
            reader.readBytes();
        } else {
            throw new ApiException(446, "Unsupported CertStatus tag " + tag);
        }
        thisUpdate = reader.readString();
        while (reader.hasMore()) {
            tag = reader.peekTag();
            reader.beginTagged(tag);
            if (tag == 0xA0) {
                nextUpdate = reader.readString();
            } else if (tag == 0xA1) {
                extensions = new Vector<ProtoEntry>();
                ProtoEntry.readList(reader, extensions);
            }
            reader.endTagged();
        }
        reader.endSequence();
    }
}
