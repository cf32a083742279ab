package ZenriRel;

interface NumberCodec
{
    void write(long value, byte[] data, int pos, int length);

    long read(byte[] data, int pos, int length);
}
