package ZenriRel;

import java.io.IOException;

interface ChunkSink
{
	void sendChunk(Stopwatch chunk) throws IOException;
}
