/*
 * Each byte handed to the caller is mirrored to the sink under the label, in the order it was
 * read. End of stream and zero-length reads write nothing. Any header is written once, from the
 * constructor, before any data.
 */
package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that copies everything read, plus an optional header,
 * to a debug log when that log is enabled.
 */
class TeeInputStream extends InputStream {
	private String label = "";
	private DebugLog sink = null;
	private InputStream source = null;

	public TeeInputStream(InputStream source, DebugLog sink, String label,
		String header) {
		
		this.source = source;
		this.sink = sink;
		
		// A null label is stored as empty so sink.write never receives null.
		if (label == null) {
			label = "";
		}
		this.label = label;
		writeHeader(header);
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}
    
	@Override
	public int read() throws IOException {
		int b = source.read();

		// The -1 end-of-stream marker is returned but never copied to the log.
		if (b != -1) {
			writeBytes(new byte[] { (byte) (b & 0xFF)}, 0, 1);
		}
		
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int numBytes = source.read(b, off, len);

		// Only the numBytes actually filled are copied, starting at off; -1 or 0 logs nothing.
		if (numBytes > 0) {
			writeBytes(b, off, numBytes);
		}
		
		return numBytes;
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}
	
	private void writeHeader(String headers) {
		// Enablement is checked once, at construction, so a sink enabled later never gets the
		// header.
		if ((sink != null) && sink.isEnabled()) {
			if ((headers == null) || (headers.length() == 0)) {
				return; 
			}
			
			// Headers are padded to end in a blank line: "A: b" gets \r\n\r\n appended, "A: b\r\n"
			// gets one more \r\n, and one already ending in \r\n\r\n is unchanged.
			if (!headers.endsWith("\r\n\r\n")) {
				if (headers.endsWith("\r\n")) {
					headers += "\r\n";
				} else {
					headers += "\r\n\r\n";
				}
			}
			
			byte[] bytes = StringUtil2.toBytes(headers);	
			sink.write(this.label, bytes, 0, bytes.length);
		}
	}
	
	private void writeBytes(byte[] b, int off, int len) {				
		if ((this.sink != null) && sink.isEnabled()) {
			sink.write(label, b, off, len);
		}
	}
}
