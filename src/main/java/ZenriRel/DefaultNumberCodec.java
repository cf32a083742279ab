package ZenriRel;

// Big-endian (network order) unsigned numbers of 1 to 8 bytes.
class DefaultNumberCodec implements NumberCodec
{
    @Override
    public void write(long value, byte[] data, int pos, int length)
    {
        for (int i = length - 1; i >= 0; i--)
        {
            data[pos + i] = (byte) value;
            value >>>= 8;
        }
    }

    @Override
    public long read(byte[] data, int pos, int length)
    {
        long value = 0;
        for (int i = 0; i < length; i++)
        {
            value = (value << 8) | (data[pos + i] & 0xFF);
        }
        return value;
    }
}
