package ZenriRel;

// An issuer name with a serial number identifying a key by its certificate; the name is kept encoded.
class KeyPairData {
    public byte[] issuer = ThreadUtil.EMPTY_BYTES;
    public byte[] serialNumber = ThreadUtil.EMPTY_BYTES;

    public void read(DerReader reader) {
        reader.beginSequence();
        issuer = reader.readEncoded();
        serialNumber = reader.readBytes();
        reader.endSequence();
    }
}
