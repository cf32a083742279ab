/*
 * Adapts a RandomAccessFile to RecordOutput by wrapping it in a RandomFileOutput inside a
 * BufferedRecordOutput, and forwards every call to that single writer.
 */
package ZenriRel;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Record writer backed by a random access file.
 */
public class RandomAccessWriter implements RecordOutput {
	
	private BufferedRecordOutput writer = null;

	@Override
	public void setAutoFlush(boolean flag) {
		writer.setAutoFlush(flag);
	}

	@Override
	public void setMaxLength(long length) {
		writer.setMaxLength(length);
	}

	/**
	 * The cast fails with ClassCastException if the writer does not implement CompressionControl.
	 */
	@Override
	public void setLevel(int level) {
		((CompressionControl)writer).setLevel(level);
	}

	@Override
	public void setCompressed(boolean flag) {
		// Compression is switched on the inner stream, not on the buffered writer.
		writer.getStream().setCompressed(flag);
	}

	public RandomAccessWriter(RandomAccessFile output, OutputSettings settings, String key) {
		
		// The settings and key pass unchanged to the buffered writer, which owns the file output
		// from then on.
		this.writer = new BufferedRecordOutput(new RandomFileOutput(output), settings, key);
	}

	@Override
	public void writeRecord(OutputRecord record) throws IOException {
		writer.writeRecord(record);
	}

	@Override
	public void flushBuffer()  throws ApiException, IOException{
		writer.flushBuffer();
	}

	@Override
	public void write(byte[] value, int offset, int length)  throws IOException{
		writer.write(value, offset, length);
	}

	@Override
	public void sync()  throws IOException{
		writer.sync();
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

	@Override
	public void writeLine(String value) {
		writer.writeLine(value);
	}

	public void initialize() throws IOException {
		writer.initialize();
	}
}
