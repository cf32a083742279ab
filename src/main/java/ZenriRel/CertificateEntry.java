package ZenriRel;

// One certificate of a certificate set, kept encoded.
class CertificateEntry {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        encoded = reader.readEncoded();
    }
}
