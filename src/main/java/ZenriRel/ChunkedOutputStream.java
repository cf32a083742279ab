package ZenriRel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that collects written bytes and hands them to a sink in chunks.
 */
class ChunkedOutputStream extends OutputStream
{
	private Stopwatch buffer = new Stopwatch();
	private ChunkSink sink;
	
	/**
	 * Creates a new, buffered ChunkedOutputStream
	 */
	ChunkedOutputStream(ChunkSink sink)
	{
		this.sink = sink;				
	}

	@Override
	public void write(int b) throws IOException
	{
		buffer.appendByte((byte)b);
		// Buffered bytes are handed to the sink once 131072 or more have collected.
		if (buffer.length() >= 131072)
			flush();		
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		buffer.appendBytes(StringUtil2.copyOfRange(b, off, len), len);		
		if (buffer.length() >= 131072)
			flush();
	}

	@Override
	public void flush() throws IOException
	{
		if (buffer.length()> 0)
		{
			sink.sendChunk(buffer);
			buffer.clear();
		}
	}

	@Override
	public void close() throws IOException
	{
		// Flushes first so pending data goes out before the end marker. Since flush never sends an
		// empty chunk, an empty one only ever comes from close.
		flush();
		
		//Send an empty chunk to indicate End Of File
		buffer.clear();
		sink.sendChunk(buffer);				
	}	
}
