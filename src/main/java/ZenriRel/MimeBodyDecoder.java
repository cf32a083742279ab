/*
 * Decodes a MIME body that may be base64-encoded and is compressed, and passes the decompressed
 * bytes to a DataSink as text or as binary. feed sends input through base64Reader and, when
 * needed, through a Base64Decoder into an InflaterStage. The InflaterStage calls back into write,
 * because this object is its ByteReceiver. write gathers that output in a 64 KB buffer and passes
 * it through zlibDecoder to the sink. finish must be called after the last feed: it flushes both
 * stages and checks that the inflater reached its end.
 */
package ZenriRel;

@SuppressWarnings("all")
class MimeBodyDecoder implements ByteReceiver
{
    private DataSink sink = null;
    private InflaterStage inflater = null;
    /**
     * Bytes the inflater did not consume in the last feed; they are placed before the next input.
     */
    private byte[] pending = new byte[0];
    private int pendingLength = 0;
    /**
     * Holds write output until adding a chunk would reach its 65536-byte size.
     */
    private byte[] buffer = new byte[65536];
    private ZlibDecoder zlibDecoder = new ZlibDecoder();
    private Base64Decoder base64Decoder = null;
    private Base64Reader base64Reader = new Base64Reader();
    private boolean textMode = false;

    MimeBodyDecoder(
        DataSink sink,
        String headers,
        boolean textMode)
    {
        this.sink = sink;
        this.textMode = textMode;
        this.inflater = new InflaterStage(this);

        // The header check is a lowercase substring match, so the exact text
        // "content-transfer-encoding: base64" with one space turns on decoding from the start.
        // feed can also turn it on later if base64Reader detects base64.
        if (headers.toLowerCase().contains("content-transfer-encoding: base64"))
            this.base64Decoder = new Base64Decoder();
    }

    public int feed(byte[] v, int inOffset, int inLength)
    {
        try
        {
            // When base64Reader reports a frame, its own byte range replaces the caller's, and an
            // empty frame returns 0 at once.
            if (this.base64Reader.feed(v, inOffset, inLength))
            {
                v = this.base64Reader.getBytes();
                inOffset = this.base64Reader.getOffset();
                inLength = this.base64Reader.getLength();

                if (inLength == 0)
                    return 0;

                if ((this.base64Decoder == null) &&
                    (this.base64Reader.isBase64Encoded()))
                {
                    this.base64Decoder = new Base64Decoder();
                }
            }

            if (this.base64Decoder != null)
            {
                v = this.base64Decoder.decode(v, inOffset, inLength);
                inOffset = 0;
                inLength = v.length;
            }

            // Joins the leftover bytes with the new input, inflates from offset 0 and keeps the
            // part not consumed. For example, with 10 pending bytes and 100 new bytes, if 90 are
            // consumed then 20 remain pending.
            byte[] combined = new byte[this.pending.length + inLength];
            System.arraycopy(this.pending, 0, combined, 0, this.pending.length);
            System.arraycopy(v, inOffset, combined, this.pending.length, inLength);
            int consumed = this.inflater.inflate(combined,0);
            this.pending = new byte[combined.length - consumed];
            System.arraycopy(combined, consumed, this.pending, 0, combined.length - consumed);

            return consumed;
        }

        catch (Exception ex)
        {
            // Error code 447 from the inflater is reported as missing data; any other failure
            // becomes decompression error 10501.
            if ((ex instanceof ApiException) && (((ApiException)ex).getErrorCode() == 447))
                throw new MimeException(ex, 447, "Missing data.");

            throw new MimeException(ex, 10501, "Decompression failed.");
        }
    }

    @Override
    public void write(byte[] v, int inOffset, int inLength)
    {
        // For example, with 60000 bytes buffered and 6000 new bytes, 66000 ≥ 65536, so both are
        // joined and drained at once. A total exactly equal to 65536 also drains.
        if (this.pendingLength + inLength >= this.buffer.length)
        {
            byte[] combined = new byte[this.pendingLength + inLength];
            System.arraycopy(this.buffer, 0, combined, 0, this.pendingLength);
            System.arraycopy(v, inOffset, combined, this.pendingLength, inLength);
            drainDecoder(combined, 0, combined.length, false);
            this.pendingLength = 0;
        }

        else
        {
            System.arraycopy(v, inOffset, this.buffer, this.pendingLength, inLength);
            this.pendingLength += inLength;
        }
    }

    private void drainDecoder(
        byte[] v,
        int inOffset,
        int inLength,
        boolean finish)
    {
        this.zlibDecoder.setInput(v, inOffset, inLength);
        int count = 0;
        byte[] output = new byte[65536];

        // Inflates into a new 64 KB array until zlibDecoder returns no more bytes. Each chunk goes
        // to the sink with the same finish flag.
        while ((count = this.zlibDecoder.inflate(output, 0, output.length)) > 0)
        {
            if (this.textMode)
                this.sink.writeText(output, 0, count, finish);
            else
                this.sink.writeBinary(output, 0, count, finish);
        }
    }

    public void finish()
    {
        // Any base64 text still held by the reader is decoded and inflated before the final drain.
        byte[] buffered = this.base64Reader.flush();

        if (buffered != null)
            feed(buffered, 0, buffered.length);

        if (this.pendingLength > 0)
            drainDecoder(this.buffer, 0, this.pendingLength, true);

        // If the inflater has not reached the end of its stream, the body was cut short and error
        // 447 is raised before zlibDecoder is released.
        if (!this.inflater.done)
            throw new MimeException(447, "No more data.");

        this.zlibDecoder.end();
    }
}
