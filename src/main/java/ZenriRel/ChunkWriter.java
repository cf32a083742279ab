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
                if (this.output.getSize() < this.getLimit())
                {
                    try
                    {
                        this.output.write(buffer);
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
