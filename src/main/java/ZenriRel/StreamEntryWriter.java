package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Zip writer over a plain output stream (and/or the component's data sink): local headers, data, data descriptors, central directory.
class StreamEntryWriter implements EntryWriter {
	private final OutputStream out;
	private final CompressorFactory factory;
	private final String encoding;
	private final ArchiveComponent sink;
	protected long position = 0;
	private int level = 6;
	private boolean zip64Required = false;
	private boolean useDataDescriptor = true;
	private String archiveComment = "";
	private final List<ArchiveEntry> written = new ArrayList<ArchiveEntry>();

	private ArchiveEntry current = null;
	private OutputStream entryStream = null;
	private Checksum crc = null;
	private long uncompressed = 0;
	private long compressed = 0;
	private ZipCrypto crypto = null;

	public StreamEntryWriter(OutputStream out, CompressorFactory factory, String encoding, ArchiveComponent sink) {
		this.out = out;
		this.factory = factory == null ? new DefaultCompressor() : factory;
		this.encoding = encoding == null ? "" : encoding;
		this.sink = sink;
	}

	protected void writeRaw(byte[] data, int offset, int length) throws IOException {
		if (out != null) {
			out.write(data, offset, length);
		}
		if (sink != null) {
			if (offset != 0) {
				byte[] part = new byte[length];
				System.arraycopy(data, offset, part, 0, length);
				sink.dataWritten(part, 0, length);
			} else {
				sink.dataWritten(data, 0, length);
			}
		}
		position += length;
	}

	protected long getPosition() throws IOException {
		return position;
	}

	public void setPosition(long position) throws IOException {
		this.position = position;
	}

	public void setCompressionLevel(int level) {
		this.level = level;
	}

	public void setZip64Required(boolean required) {
		this.zip64Required = required;
	}

	public void setUseDataDescriptor(boolean use) {
		this.useDataDescriptor = use;
	}

	public void setArchiveComment(String comment) {
		this.archiveComment = comment == null ? "" : comment;
	}

	private boolean isUtf8() {
		return encoding.length() == 0 || encoding.equalsIgnoreCase("UTF-8") || encoding.equalsIgnoreCase("UTF8");
	}

	private byte[] encodeText(String s) {
		if (isUtf8()) {
			return s.getBytes(StandardCharsets.UTF_8);
		}
		return s.getBytes(Charset.forName(encoding));
	}

	static long toDosTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis <= 0 ? System.currentTimeMillis() : millis);
		int year = c.get(Calendar.YEAR);
		if (year < 1980) {
			return (1 << 21) | (1 << 16);
		}
		return ((long) (year - 1980) << 25) | ((long) (c.get(Calendar.MONTH) + 1) << 21) | ((long) c.get(Calendar.DAY_OF_MONTH) << 16)
			| ((long) c.get(Calendar.HOUR_OF_DAY) << 11) | ((long) c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}

	public void beginEntry(ArchiveEntry entry) throws IOException {
		if (current != null) {
			finishEntry();
		}
		boolean directory = (entry.getAttributes() & 0x10) != 0;
		if (directory) {
			entry.setCompressionMethod(0);
			entry.setEncrypted(false);
		}
		if (entry.isEncrypted() && entry.getEncryptionMethod() != 0) {
			throw new IOException("Unsupported encryption method: " + entry.getEncryptionMethod() + ".");
		}
		if (zip64Required) {
			entry.setZip64(true);
		}
		entry.setIndex(written.size());
		entry.setOffset(getPosition());
		int flags = 0;
		if (useDataDescriptor || !canRewrite() || (entry.isEncrypted() && (!entry.isCrcKnown() || entry.isSkipData()))) {
			flags |= 0x08;
		}
		if (entry.isEncrypted()) {
			flags |= 0x01;
		}
		if (isUtf8()) {
			flags |= 0x800;
		}
		if (entry.getCompressionMethod() == 8) {
			int lvl = entry.getCompressionLevel();
			if (lvl >= 8) {
				flags |= 0x02;
			} else if (lvl <= 2) {
				flags |= 0x06;
			}
		}
		entry.setFlags(flags);
		long dosTime = toDosTime(entry.getModifiedTime());
		byte[] name = encodeText(entry.getName());
		byte[] extra = wellFormed(entry.getExtra());
		byte[] zip64Extra = entry.isZip64() ? new byte[20] : new byte[0];
		if (entry.isZip64()) {
			putShort(zip64Extra, 0, 1);
			putShort(zip64Extra, 2, 16);
		}
		byte[] header = new byte[30];
		putInt(header, 0, 0x04034b50L);
		putShort(header, 4, entry.isZip64() ? 45 : Math.max(entry.getVersion(), entry.isEncrypted() ? 20 : 10));
		putShort(header, 6, flags);
		putShort(header, 8, entry.getCompressionMethod());
		putInt(header, 10, dosTime);
		long sizeField = entry.isZip64() ? 0xFFFFFFFFL : 0;
		if (!useDataDescriptor && entry.isCrcKnown()) {
			putInt(header, 14, entry.getChecksum());
		}
		putInt(header, 18, sizeField);
		putInt(header, 22, sizeField);
		putShort(header, 26, name.length);
		putShort(header, 28, zip64Extra.length + extra.length);
		writeRaw(header, 0, header.length);
		writeRaw(name, 0, name.length);
		writeRaw(zip64Extra, 0, zip64Extra.length);
		writeRaw(extra, 0, extra.length);

		current = entry;
		crc = new Checksum();
		uncompressed = 0;
		compressed = 0;
		crypto = null;
		OutputStream raw = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (crypto != null) {
					byte[] enc = new byte[len];
					for (int i = 0; i < len; i++) {
						enc[i] = crypto.encrypt(b[off + i]);
					}
					writeRaw(enc, 0, len);
				} else {
					writeRaw(b, off, len);
				}
				compressed += len;
			}
		};
		if (entry.isEncrypted()) {
			byte[] password = encodePassword(entry);
			crypto = new ZipCrypto(password);
			byte[] head = new byte[12];
			new SecureRandom().nextBytes(head);
			head[11] = (byte) ((flags & 0x08) != 0 ? (dosTime >> 8) : (entry.getChecksum() >> 24));
			raw.write(head, 0, head.length);
		}
		entryStream = entry.getCompressionMethod() == 0 ? raw : factory.open(raw, entry.getCompressionMethod() == 8 ? entry.getCompressionLevel() : level);
	}

	private static byte[] wellFormed(byte[] extra) {
		int at = 0;
		while (at + 4 <= extra.length) {
			at += 4 + ((extra[at + 2] & 0xFF) | ((extra[at + 3] & 0xFF) << 8));
		}
		return at == extra.length ? extra : new byte[0];
	}

	private static byte[] encodePassword(ArchiveEntry entry) {
		String enc = entry.getEncoding();
		if (enc.length() == 0) {
			return entry.getPassword().getBytes(StandardCharsets.ISO_8859_1);
		}
		return entry.getPassword().getBytes(Charset.forName(enc));
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		if (current == null) {
			throw new IOException("No zip entry has been started.");
		}
		crc.update(data, offset, length);
		uncompressed += length;
		entryStream.write(data, offset, length);
	}

	public void finishEntry() throws IOException {
		if (current == null) {
			return;
		}
		ArchiveEntry entry = current;
		current = null;
		if (entryStream != null) {
			entryStream.close();
			entryStream = null;
		}
		entry.setCrc(crc.getValue());
		entry.setSize(compressed);
		entry.setUncompressedSize(uncompressed);
		if ((entry.getFlags() & 0x08) == 0) {
			byte[] name = encodeText(entry.getName());
			byte[] sizes = new byte[12];
			putInt(sizes, 0, entry.getChecksum());
			if (entry.isZip64()) {
				rewrite(entry.getOffset() + 14, sizes, 4);
				byte[] wide = new byte[16];
				putLong(wide, 0, uncompressed);
				putLong(wide, 8, compressed);
				rewrite(entry.getOffset() + 30 + name.length + 4, wide, 16);
			} else {
				putInt(sizes, 4, compressed);
				putInt(sizes, 8, uncompressed);
				rewrite(entry.getOffset() + 14, sizes, 12);
			}
		} else {
			boolean wide = entry.isZip64();
			byte[] d = new byte[wide ? 24 : 16];
			putInt(d, 0, 0x08074b50L);
			putInt(d, 4, entry.getChecksum());
			if (wide) {
				putLong(d, 8, compressed);
				putLong(d, 16, uncompressed);
			} else {
				putInt(d, 8, compressed);
				putInt(d, 12, uncompressed);
			}
			writeRaw(d, 0, d.length);
		}
		if (!entry.isDeleted()) {
			entry.setIndex(written.size());
			written.add(entry);
		}
	}

	protected boolean canRewrite() {
		return false;
	}

	protected void rewrite(long at, byte[] data, int length) throws IOException {
		throw new IOException("The archive stream cannot go back to offset " + at + ".");
	}

	public void finishArchive() throws IOException {
		finishEntry();
		long cdStart = getPosition();
		ByteArrayOutputStream cd = new ByteArrayOutputStream();
		boolean needZip64 = zip64Required || written.size() >= 0xFFFF;
		for (ArchiveEntry e : written) {
			byte[] name = encodeText(e.getName());
			byte[] comment = encodeText(e.getComment());
			byte[] extra = wellFormed(e.getExtra());
			boolean wide = e.isZip64() || e.getCompressedSize() >= 0xFFFFFFFFL || e.getUncompressedSize() >= 0xFFFFFFFFL || e.getOffset() >= 0xFFFFFFFFL;
			byte[] zip64Extra = new byte[wide ? 28 : 0];
			if (wide) {
				needZip64 = true;
				putShort(zip64Extra, 0, 1);
				putShort(zip64Extra, 2, 24);
				putLong(zip64Extra, 4, e.getUncompressedSize());
				putLong(zip64Extra, 12, e.getCompressedSize());
				putLong(zip64Extra, 20, e.getOffset());
			}
			byte[] h = new byte[46];
			putInt(h, 0, 0x02014b50L);
			putShort(h, 4, wide ? 45 : 20);
			putShort(h, 6, wide ? 45 : Math.max(e.getVersion(), e.isEncrypted() ? 20 : 10));
			putShort(h, 8, e.getFlags());
			putShort(h, 10, e.getCompressionMethod());
			putInt(h, 12, toDosTime(e.getModifiedTime()));
			putInt(h, 16, e.getChecksum());
			putInt(h, 20, wide ? 0xFFFFFFFFL : e.getCompressedSize());
			putInt(h, 24, wide ? 0xFFFFFFFFL : e.getUncompressedSize());
			putShort(h, 28, name.length);
			putShort(h, 30, zip64Extra.length + extra.length);
			putShort(h, 32, comment.length);
			putShort(h, 36, e.getFileType());
			putInt(h, 38, e.getAttributes());
			putInt(h, 42, wide ? 0xFFFFFFFFL : e.getOffset());
			cd.write(h, 0, h.length);
			cd.write(name, 0, name.length);
			cd.write(zip64Extra, 0, zip64Extra.length);
			cd.write(extra, 0, extra.length);
			cd.write(comment, 0, comment.length);
		}
		byte[] cdBytes = cd.toByteArray();
		writeRaw(cdBytes, 0, cdBytes.length);
		long cdSize = cdBytes.length;
		if (needZip64 || cdStart >= 0xFFFFFFFFL) {
			long recordStart = getPosition();
			byte[] z = new byte[56 + 20];
			putInt(z, 0, 0x06064b50L);
			putLong(z, 4, 44);
			putShort(z, 12, 45);
			putShort(z, 14, 45);
			putLong(z, 24, written.size());
			putLong(z, 32, written.size());
			putLong(z, 40, cdSize);
			putLong(z, 48, cdStart);
			putInt(z, 56, 0x07064b50L);
			putLong(z, 64, recordStart);
			putInt(z, 72, 1);
			writeRaw(z, 0, z.length);
			needZip64 = true;
		}
		byte[] comment = encodeText(archiveComment);
		byte[] end = new byte[22];
		putInt(end, 0, 0x06054b50L);
		int count = needZip64 ? 0xFFFF : written.size();
		putShort(end, 8, count);
		putShort(end, 10, count);
		putInt(end, 12, needZip64 ? 0xFFFFFFFFL : cdSize);
		putInt(end, 16, needZip64 ? 0xFFFFFFFFL : cdStart);
		putShort(end, 20, comment.length);
		writeRaw(end, 0, end.length);
		writeRaw(comment, 0, comment.length);
		written.clear();
	}

	public void close() throws IOException {
		if (out != null) {
			out.close();
		}
	}

	static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	static void putInt(byte[] b, int at, long v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	static void putLong(byte[] b, int at, long v) {
		for (int i = 0; i < 8; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}
}
