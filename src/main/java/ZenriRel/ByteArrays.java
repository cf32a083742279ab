package ZenriRel;

import java.util.Arrays;

final class ByteArrays
{
    private ByteArrays()
    {
    }

    static void zeroFill(byte[] data, int offset, int length)
    {
        Arrays.fill(data, offset, offset + length, (byte) 0);
    }
}
