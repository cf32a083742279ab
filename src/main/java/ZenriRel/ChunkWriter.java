/*
 * Collects incoming data chunks of type 1 into the output buffer up to a limit and ignores every
 * other chunk type.
 */
package ZenriRel;

class ChunkWriter extends BaseEdiHandler
{

    public ChunkWriter(RequestInfo requestInfo) throws ParseException
    {
        super(requestInfo);
    }

    @Override
    public void onData(int chunkType, long startOffset, int chunkLength, byte[] buffer)
    {
        switch (chunkType)
        {
            case 1:
                // The limit is checked before the whole buffer is appended, so one chunk can
                // overshoot it: limit 100, size 90 and a 50-byte buffer leave 140.
                if (this.output.size() < this.getLimit())
                {
                    try
                    {
                        this.output.append(buffer, 0, buffer.length);
                    }
                    catch (Exception e)
                    {
                        this.error = e;
                    }
                }
                break;
        }
    }
}
