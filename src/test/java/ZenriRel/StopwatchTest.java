package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StopwatchTest {

  @Test
  void editsTextByCharacterPosition() {
    Stopwatch sb = new Stopwatch();
    sb.set(" https://x.file.core.windows.net/share?comp=list ");
    sb.normalize();
    int q = sb.indexOf('?');
    assertEquals("comp=list", sb.substringFrom(q + 1));
    sb.keepRange(0, q);
    sb.append('?');
    sb.appendEncoded("a b/ü~");
    assertEquals("https://x.file.core.windows.net/share?a%20b%2F%C3%BC~", sb.value());
    assertTrue(sb.equals("https://x.file.core.windows.net/share?a%20b%2F%C3%BC~"));
  }

  @Test
  void keepsBinaryContentExact() {
    Stopwatch sb = new Stopwatch();
    byte[] data = new byte[200];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 3);
    }
    sb.appendByte((byte) 0xFF);
    sb.appendBytes(data, data.length);
    assertEquals(201, sb.length());
    assertEquals((byte) 0xFF, sb.getContent()[0]);
    assertArrayEquals(data, java.util.Arrays.copyOfRange(sb.getContent(), 1, 201));
  }
}
