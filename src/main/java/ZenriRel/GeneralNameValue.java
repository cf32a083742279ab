package ZenriRel;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

// One GeneralName choice with its context tag: IA5 text, an IP address or a registered OID.
class GeneralNameValue {
    public String value = "";
    private int tag = 0x82;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public byte[] encode() {
        XmlWriter writer = new XmlWriter();
        int choice = tag & 0x1F;
        if (choice == 7) {
            try {
                writer.writeTaggedBytes(tag, InetAddress.getByName(value).getAddress());
            } catch (java.net.UnknownHostException ex) {
                throw new ApiException(202, "Bad IP address in RequestorName: " + value);
            }
        } else if (choice == 8) {
            XmlWriter oid = new XmlWriter();
            oid.writeOid(value);
            byte[] encoded = oid.toByteArray();
            writer.writeTaggedBytes(tag, StringUtil2.copyBytes(encoded, 2, encoded.length - 2));
        } else {
            writer.writeTaggedBytes(tag, value.getBytes(StandardCharsets.US_ASCII));
        }
        return writer.toByteArray();
    }
}
