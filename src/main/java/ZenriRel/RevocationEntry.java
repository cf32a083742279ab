package ZenriRel;

// One revocation list of a revocation set, kept encoded.
class RevocationEntry {
    public byte[] encoded = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        encoded = reader.readEncoded();
    }
}
