package ZenriRel;

import java.io.IOException;
import java.io.RandomAccessFile;

// Zip writer over a random access file: positions are file offsets and the file is cut at the end of the archive.
class SeekableEntryWriter extends StreamEntryWriter {
	private final RandomAccessFile file;

	public SeekableEntryWriter(RandomAccessFile file, CompressorFactory factory, String encoding) {
		super(null, factory, encoding, null);
		this.file = file;
	}

	@Override
	protected void writeRaw(byte[] data, int offset, int length) throws IOException {
		file.write(data, offset, length);
	}

	@Override
	protected long getPosition() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public void setPosition(long position) throws IOException {
		file.seek(position);
	}

	@Override
	protected boolean canRewrite() {
		return true;
	}

	@Override
	protected void rewrite(long at, byte[] data, int length) throws IOException {
		long back = file.getFilePointer();
		file.seek(at);
		file.write(data, 0, length);
		file.seek(back);
	}

	@Override
	public void finishArchive() throws IOException {
		super.finishArchive();
		file.setLength(file.getFilePointer());
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
