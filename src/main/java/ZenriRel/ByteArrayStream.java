/*
 * Serves bytes from an in-memory array as an input stream. position is the index of the last byte
 * returned, so it starts at -1 and the next byte is at position+1.
 */
package ZenriRel;

import java.io.IOException;

public class ByteArrayStream extends InputStreamBase {
   private static byte[] EMPTY = new byte[0];

   private byte[] data;
   private int position;
   private int limit;

   private int markPosition = -1;

   public ByteArrayStream(byte[] data) {
      this.position = -1;
      if (data != null) {
         this.data = data;
         this.limit = data.length;
      }
      else {
         this.data = EMPTY;
         this.limit = 0;
      }
   }

   @Override
   public int available() throws IOException {
      return this.limit - (this.position+1);
   }

   @Override
   public boolean hasRemaining() throws IOException {
      return this.position+1 < this.limit;
   }

   @Override
   public int read() throws IOException {
      if (this.position + 1 >= this.limit) {
         return -1;
      }
      // Masking gives 0 to 255, which keeps a stored byte of -1 apart from the end-of-stream
      // result.
      return 0xff & data[++this.position];
   }

   @Override
   public int read(byte[] data, int offset, int len) throws IOException {
      if (len == 0) {
         return 0;
      }
      int remaining = this.limit - (this.position + 1);
      if (remaining <= 0) {
         return -1;
      }
      len = Math.min(len, remaining);
      // With 4 bytes left, a request for 10 copies 4 bytes and returns 4.
      System.arraycopy(this.data, this.position + 1, data, offset, len);
      this.position += len;
      return len;
   }
}
