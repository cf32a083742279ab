package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class BufferedByteInputStreamTest
{
	@Test
	void readsAcrossBufferRefillsThenEndOfStream() throws Exception
	{
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		BufferedByteInputStream in = new BufferedByteInputStream(new ByteArrayInputStream(data));
		assertEquals(0, in.read());
		byte[] out = new byte[data.length];
		out[0] = data[0];
		assertEquals(data.length - 1, in.read(out, 1, data.length + 10));
		assertArrayEquals(data, out);
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(new byte[4]));
	}
}
