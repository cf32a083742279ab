/*
 * Mutable holder, through public fields, of one transfer's buffers, checksums, offsets, lengths,
 * indexes and timings; it starts with firstChunk set and lastIndex at -1.
 */
package ZenriRel;

public class TransferState
{
    public byte[] buffer = null;
    public byte[] checksum = null;
    public byte[] prevBuffer = null;
    public byte[] sentBuffer = null;
    public int bufferOffset = 0;
    public int bufferLength = 0;
    public boolean firstChunk = true;
    public long startTime = 0L;
    public long endTime = 0L;
    public long[] offsets = null;
    public long[] lengths = null;
    public byte[] digest = null;
    public int[] indexes = null;
    public int count = 0;
    public int lastIndex = -1;
}
