/*
 * Serves the bytes of a wrapped stream as Base64 text, one output byte per read() call. read()
 * drains an encoded output buffer and calls fillBuffer when it is empty. fillBuffer reads a chunk
 * of source bytes, encodes each whole 3-byte group as 4 characters and carries the 0 to 2
 * remaining bytes over to the next call. It adds CR LF after every 76 characters and writes '='
 * padding only once the source reports end of stream.
 */
package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

class Base64EncodeStream extends InputStream {
	/**
	 * Holds the 64 Base64 characters; the static block fills index 0 to 63 in order.
	 */
	private static final char[] alphabet = new char[64];
	static {
		int i = 0;
		alphabet[i++] = 'A'; alphabet[i++] = 'B'; alphabet[i++] = 'C'; alphabet[i++] = 'D'; alphabet[i++] = 'E';
		alphabet[i++] = 'F'; alphabet[i++] = 'G'; alphabet[i++] = 'H'; alphabet[i++] = 'I'; alphabet[i++] = 'J';
		alphabet[i++] = 'K'; alphabet[i++] = 'L'; alphabet[i++] = 'M'; alphabet[i++] = 'N'; alphabet[i++] = 'O';
		alphabet[i++] = 'P'; alphabet[i++] = 'Q'; alphabet[i++] = 'R'; alphabet[i++] = 'S'; alphabet[i++] = 'T';
		alphabet[i++] = 'U'; alphabet[i++] = 'V'; alphabet[i++] = 'W'; alphabet[i++] = 'X'; alphabet[i++] = 'Y';
		alphabet[i++] = 'Z'; alphabet[i++] = 'a'; alphabet[i++] = 'b'; alphabet[i++] = 'c'; alphabet[i++] = 'd';
		alphabet[i++] = 'e'; alphabet[i++] = 'f'; alphabet[i++] = 'g'; alphabet[i++] = 'h'; alphabet[i++] = 'i';
		alphabet[i++] = 'j'; alphabet[i++] = 'k'; alphabet[i++] = 'l'; alphabet[i++] = 'm'; alphabet[i++] = 'n';
		alphabet[i++] = 'o'; alphabet[i++] = 'p'; alphabet[i++] = 'q'; alphabet[i++] = 'r'; alphabet[i++] = 's';
		alphabet[i++] = 't'; alphabet[i++] = 'u'; alphabet[i++] = 'v'; alphabet[i++] = 'w'; alphabet[i++] = 'x';
		alphabet[i++] = 'y'; alphabet[i++] = 'z'; alphabet[i++] = '0'; alphabet[i++] = '1'; alphabet[i++] = '2';
		alphabet[i++] = '3'; alphabet[i++] = '4'; alphabet[i++] = '5'; alphabet[i++] = '6'; alphabet[i++] = '7';
		alphabet[i++] = '8'; alphabet[i++] = '9'; alphabet[i++] = '+'; alphabet[i++] = '/';
	}
    
	/**
	 * Sized for one fully encoded chunk. 196608 source bytes give 65536 groups, which is 262144
	 * characters. Adding 3449 CR LF pairs (6898 bytes) gives about 269k bytes, which fits.
	 */
	private byte[] buffer = new byte[327680];
	private int bufferPos = 0;
	private int bufferLimit = 0;
	
	/**
	 * Carries over between fills, so line breaks fall every 76 output characters across chunk
	 * boundaries.
	 */
	private int lineLength = 0;
	private InputStream source = null;
	/**
	 * Holds the source bytes that did not complete a 3-byte group; fillBuffer copies them to the
	 * front of the next chunk.
	 */
	private byte[] leftover = new byte[0];
	
	/**
	 * Constructor
	 * 
	 * @param a_source	The source stream to be Base64 encoded
	 */
	public Base64EncodeStream(InputStream a_source) {
		source =  a_source;
	}
	
    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read (byte[] a_buffer, int a_offset, int a_length) throws IOException {
        // The first byte is read outside the loop so that end of stream returns -1 rather than 0.
        int c = read();
        if (c == -1) {
        	return -1;
        }
        
        a_buffer[a_offset] = (byte)c;

        int n = 1;
        // An IOException after at least one byte has been stored ends the loop, and the count read
        // so far is returned.
        try {
            for ( ; n < a_length; n++) {
                c = read();
                if (c == -1) {
                	return n;
                }
                
                a_buffer[a_offset + n] = (byte)c;
            }
        } catch (IOException ee) {}

        return n;
    } /* read */

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read (byte[] a_buffer) throws IOException {
        return this.read(a_buffer, 0, a_buffer.length);
    } /* read */
    
    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read () throws IOException {
    	if (bufferPos >= bufferLimit) {
    		fillBuffer();
    		
    		// After a refill, a limit of 0 means the source has ended and every byte has already
    		// been encoded.
    		if (bufferLimit == 0) {
    			return -1;
    		}
    	}
    	
    	// The mask maps the signed byte to the range 0 to 255 that InputStream.read requires.
    	return buffer[bufferPos++] & 0xFF;
    } /* read */
    
    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    public void close () throws IOException {
    	source.close();
    } /* close */
    
	/**
	 * Fills the buffer. This is basically the Base64 encoder
	 * 
	 * @throws IOException
	 */
    private void fillBuffer () throws IOException {
    	// 196608 is 65536 groups of 3 bytes.
    	byte[] sourceBuffer = new byte[24576 * 8]; // buffer size needs to be a multiple of 3
    	
    	// copy leftovers from the last run
    	System.arraycopy(leftover, 0, sourceBuffer, 0, leftover.length);
    	
    	// fill source buffer
    	int r = source.read(sourceBuffer, leftover.length, sourceBuffer.length - leftover.length);
    	int len = (r < 0) ? 0 : r;
    	len += leftover.length;
    	
    	
    	// reset buffer
    	bufferPos =0;
    	bufferLimit = 0;
    	
    	//transfer contents from source buffer to local buffer
	    int m = len / 3;
	    
	    // handle leftovers
	    leftover = new byte[len % 3];
	    // Example: len 10 gives m = 3 groups, and the one byte at index 9 is kept as leftover.
	    System.arraycopy(sourceBuffer, len - leftover.length, leftover, 0, leftover.length);
	    
	    // fill local buffer
	    for (int i = 0; i < m; i++) {
	      int index = i * 3;
	      
	      // These lines split 24 bits into four 6-bit indexes, and the masks strip sign extension
	      // from Java's signed bytes. For example, 'M','a','n' give 19, 22, 5 and 46, which encode
	      // as "TWFu".
	      buffer[bufferLimit++] = (byte)alphabet[(sourceBuffer[index] >> 2) & 0x3F];
	      buffer[bufferLimit++] = (byte)alphabet[((sourceBuffer[index] << 4) & 0x30) + ((sourceBuffer[index + 1] >> 4) & 0x0F)];
	      buffer[bufferLimit++] = (byte)alphabet[((sourceBuffer[index + 1] << 2) & 0x3C) + ((sourceBuffer[index + 2] >> 6) & 0x03)];
	      buffer[bufferLimit++] = (byte)alphabet[sourceBuffer[index + 2] & 0x3F];

	      lineLength += 4;
	      // This is reached after 19 groups.
	      if (lineLength == 76) { 
	        buffer[bufferLimit++] = ThreadUtil.CR[0];
	        buffer[bufferLimit++] = ThreadUtil.LF[0];
	        lineLength = 0;
	      } 
	    }

	    // A partial group is padded only at end of stream; otherwise it waits for more input.
	    if (r < 0 && leftover.length > 0) { 
	      if (leftover.length == 1) {
	        buffer[bufferLimit++] = (byte)alphabet[(leftover[0] >>> 2) & 0x3F];
	        buffer[bufferLimit++] = (byte)alphabet[(leftover[0] << 4) & 0x30];
	        buffer[bufferLimit++] = '=';
	        buffer[bufferLimit++] = '=';
	      } else if (leftover.length == 2) {
	        buffer[bufferLimit++] = (byte)alphabet[(leftover[0] >>> 2) & 0x3F];
	        buffer[bufferLimit++] = (byte)alphabet[((leftover[0] << 4) & 0x30) + ((leftover[1] >>> 4) & 0x0F)];
	        buffer[bufferLimit++] = (byte)alphabet[(leftover[1] << 2) & 0x3C];
	        buffer[bufferLimit++] = '=';
	      } 
	      
	      leftover = new byte[0];

	      // lineLength is always a multiple of 4, so the padded group can also complete a
	      // 76-character line.
	      lineLength += 4;
	      if (lineLength == 76) { 
	        buffer[bufferLimit++] = ThreadUtil.CR[0];
	        buffer[bufferLimit++] = ThreadUtil.LF[0];
	        lineLength = 0;
	      } 
	    }

	    // not enough input for a complete group yet and the source is not at its end
	    if (bufferLimit == 0 && r >= 0) {
	    	// If no full group arrived but the source is still open, fillBuffer reads again rather
	    	// than reporting an empty buffer as end of stream.
	    	fillBuffer();
	    }
    } /* fillBuffer */
} /* class Base64EncodeStream */
