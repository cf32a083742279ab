package ZenriRel;

import java.io.IOException;

// Writes zip entries one after the other, then the central directory that lists them.
interface EntryWriter {
	void setCompressionLevel(int level);

	void setZip64Required(boolean required);

	void setPosition(long position) throws IOException;

	void setUseDataDescriptor(boolean use);

	void setArchiveComment(String comment);

	void beginEntry(ArchiveEntry entry) throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void finishEntry() throws IOException;

	void finishArchive() throws IOException;

	void close() throws IOException;
}
