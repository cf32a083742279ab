/*
 * Decodes bits from a range-coded block using adaptive probabilities. init reads the block header
 * and body into memory and must run before any decode call. The decode methods share range, code
 * and the read position, and normalize pulls in one more byte whenever the top byte of range is
 * zero. isFinished tells the caller whether the block was used up exactly.
 */
package ZenriRel;

import java.io.DataInputStream;
import java.io.IOException;

public final class RangeDecoder extends RangeCoderBase {
  
  private final byte[] buf;
  private int inPos = 0;
  private int limit = 0;
  
  private int range = 0;
  private int code = 0;
  
  public RangeDecoder(int bufferSize) {
      // init keeps five bytes of each block out of the buffer, so a block's length may be at most
      // bufferSize.
      buf = new byte[bufferSize - 5];
  }
  
  public void init(DataInputStream in, int length) throws IOException {
      if (length < 5)
          throw new CorruptInputException();
      
      // The leading byte must be zero; the next four bytes seed code.
      if (in.readUnsignedByte() != 0)
          throw new CorruptInputException();

      code = in.readInt();

      range = 0xFFFFFFFF;
      inPos = 0;
      limit = length - 5;

      in.readFully(buf, 0, limit);
  }
  
  public boolean hasRemaining() {
      return inPos <= limit;
  }
  
  /**
   * Determine whether decoding reached the end of the stream.
   * This method should be invoked at the end of decoding.
   * 
   * @return true if all input was consumed and the code is zero.
   */
  public boolean isFinished() {
      return inPos == limit && code == 0;
  }
  
  public void normalize() throws IOException {
      if ((range & 0xFF000000) == 0) {
          try {
              code = (code << 8) | (buf[inPos++] & 0xFF);
              range <<= 8;
          } catch (ArrayIndexOutOfBoundsException e) {
              throw new CorruptInputException();
          }
      }
  }
  
  public int decodeBit(short[] probs, int index) throws IOException {
      normalize();
      
      short prob = probs[index];
      int bound = (range >>> 11) * prob;
      
      // Flipping the sign bit makes this an unsigned comparison. After a 0, prob moves toward 2048
      // by 1/32 of the gap (1024 becomes 1056); after a 1, it moves toward 0.
      if (((code ^ 0x80000000) < (bound ^ 0x80000000))) {
          range = bound;
          probs[index] = (short) (prob + ((2048 - prob) >>> 5));
          return 0;
      } else {
          range -= bound;
          code -= bound;
          probs[index] = (short) (prob - (prob >>> 5));
          return 1;
      }
  }
  
  public int decodeTree(short[] probs) throws IOException {
      int index = 1;
      do {
          // Walks the tree from node 1, most significant bit first; with 8 probs it reads three
          // bits, index ends in 8..15, and the result is 0..7.
          index = (index << 1) | decodeBit(probs, index);
      } while (index < probs.length);
      return index - probs.length;
  }
  
  public int decodeTreeReverse(short[] probs) throws IOException {
      int index = 1;
      int symbol = 0;
      int bitIndex = 0;
      do {
          int bit = decodeBit(probs, index);
          index = (index << 1) | bit;
          // The first bit decoded becomes the lowest bit of symbol.
          symbol |= (bit << bitIndex++);
      } while (index < probs.length);
      return symbol;
  }
  
  public int decodeDirect(int bitCount) throws IOException {
      int result = 0;
      do {
          normalize();
          range >>>= 1;
          // t is 1 when code is below the halved range, which gives bit 0; otherwise range is
          // taken off code and bit 1 is emitted. bitCount must be at least 1 because it is tested
          // only after it is decremented.
          int t = (code - range) >>> 31;
          code -= range & (t - 1);
          result = (result << 1) | (1 - t);
      } while (--bitCount != 0);
      return result;
  }
}
