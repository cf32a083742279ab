package ZenriRel;

// A DER writer for one outer element: begin opens it with its tag, toByteArray closes what is open, reset starts over.
class ProtocolReader extends XmlWriter {
    private int opened = 0;

    public void begin(int tag) {
        beginTagged(tag);
        opened++;
    }

    @Override
    public byte[] toByteArray() {
        for (; opened > 0; opened--) {
            endTagged();
        }
        return super.toByteArray();
    }

    @Override
    public void reset() {
        opened = 0;
        super.reset();
    }
}
