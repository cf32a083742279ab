package ZenriRel;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// Reads the central directory of a zip archive and opens the data of its entries (stored, deflate; traditional encryption).
class ArchiveReader {
	public int entryCount = 0;
	public String comment = "";
	public ArchiveEntry[] entries = new ArchiveEntry[0];

	private final String path;
	private byte[] data;
	private RandomAccessFile file = null;
	private long length = 0;
	private final String encoding;
	private final EventSource listener;
	private final boolean ignoreVersion;
	private byte[] password = null;
	private boolean usePlatformCompressionApi = true;

	public ArchiveReader(String path, String encoding, EventSource listener, boolean ignoreVersion) throws IOException {
		this(path, null, encoding, listener, ignoreVersion);
	}

	public ArchiveReader(byte[] data, String encoding, EventSource listener, boolean ignoreVersion) throws IOException {
		this(null, data, encoding, listener, ignoreVersion);
	}

	public ArchiveReader(InputStream stream, String encoding, EventSource listener, boolean ignoreVersion) throws IOException {
		this(null, stream.readAllBytes(), encoding, listener, ignoreVersion);
	}

	private ArchiveReader(String path, byte[] data, String encoding, EventSource listener, boolean ignoreVersion) throws IOException {
		this.path = path;
		this.data = data;
		this.encoding = encoding == null ? "" : encoding;
		this.listener = listener;
		this.ignoreVersion = ignoreVersion;
		open();
		try {
			readDirectory();
		} catch (IOException | RuntimeException e) {
			close();
			throw e;
		}
	}

	public void setUsePlatformCompressionApi(boolean value) {
		this.usePlatformCompressionApi = value;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public ArchiveEntry getEntry(int i) {
		return entries[i];
	}

	public void open() throws IOException {
		if (data != null) {
			length = data.length;
		} else if (file == null) {
			if (path == null) {
				throw new IOException("The archive has been released.");
			}
			file = new RandomAccessFile(path, "r");
			length = file.length();
		}
	}

	public void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	public void release() throws IOException {
		close();
		data = null;
		password = null;
	}

	private void readFully(long at, byte[] buf, int off, int len) throws IOException {
		if (at < 0 || at + len > length) {
			throw new IOException("Invalid zip archive: data ends before offset " + (at + len) + ".");
		}
		if (data != null) {
			System.arraycopy(data, (int) at, buf, off, len);
		} else if (file != null) {
			file.seek(at);
			file.readFully(buf, off, len);
		} else {
			throw new IOException("The archive is not open.");
		}
	}

	private int u16(long at) throws IOException {
		byte[] b = new byte[2];
		readFully(at, b, 0, 2);
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
	}

	private long u32(long at) throws IOException {
		return u16(at) | ((long) u16(at + 2) << 16);
	}

	private long u64(long at) throws IOException {
		return u32(at) | (u32(at + 4) << 32);
	}

	private String decode(long at, int len, boolean utf8) throws IOException {
		byte[] b = new byte[len];
		readFully(at, b, 0, len);
		Charset cs = StandardCharsets.UTF_8;
		if (!utf8 && encoding.length() > 0) {
			try {
				cs = Charset.forName(encoding);
			} catch (Exception e) {
				cs = StandardCharsets.ISO_8859_1;
			}
		}
		return new String(b, cs);
	}

	private void readDirectory() throws IOException {
		long end = -1;
		int tailLength = (int) Math.min(length, 22 + 0xFFFF);
		byte[] tail = new byte[tailLength];
		readFully(length - tailLength, tail, 0, tailLength);
		for (int k = tailLength - 22; k >= 0; k--) {
			if (tail[k] == 0x50 && tail[k + 1] == 0x4b && tail[k + 2] == 0x05 && tail[k + 3] == 0x06) {
				end = length - tailLength + k;
				break;
			}
		}
		if (end < 0) {
			throw new IOException("Invalid zip archive: end of central directory not found.");
		}
		long count = u16(end + 10);
		long cdOffset = u32(end + 16);
		comment = decode(end + 22, u16(end + 20), false);
		if (end >= 20 && u32(end - 20) == 0x07064b50L) {
			long z = u64(end - 20 + 8);
			if (u32(z) != 0x06064b50L) {
				throw new IOException("Invalid zip archive: bad zip64 end of central directory.");
			}
			count = u64(z + 32);
			cdOffset = u64(z + 48);
		}
		entries = new ArchiveEntry[(int) count];
		long at = cdOffset;
		for (int i = 0; i < count; i++) {
			if (u32(at) != 0x02014b50L) {
				throw new IOException("Invalid zip archive: bad central directory header at entry " + i + ".");
			}
			int flags = u16(at + 8);
			int nameLen = u16(at + 28);
			int extraLen = u16(at + 30);
			int commentLen = u16(at + 32);
			ArchiveEntry e = new ArchiveEntry(decode(at + 46, nameLen, (flags & 0x800) != 0));
			e.setVersionMadeBy(u16(at + 4));
			e.setVersion(u16(at + 6));
			if (!ignoreVersion && (e.getVersion() & 0xFF) > 63) {
				throw new ApiException(128, "Unsupported zip version " + (e.getVersion() & 0xFF) + " for entry " + e.getName() + ".");
			}
			e.setFlags(flags);
			e.setCompressionMethod(u16(at + 10));
			e.setModifiedTime(fromDosTime(u32(at + 12)));
			e.setCrc(u32(at + 16));
			long csize = u32(at + 20);
			long usize = u32(at + 24);
			e.setTextMode((u16(at + 36) & 1) != 0);
			e.setExternalAttributes((int) u32(at + 38));
			long offset = u32(at + 42);
			long x = at + 46 + nameLen;
			long xEnd = x + extraLen;
			while (x + 4 <= xEnd) {
				int id = u16(x);
				int size = u16(x + 2);
				if (id == 1) {
					long p = x + 4;
					if (usize == 0xFFFFFFFFL) {
						usize = u64(p);
						p += 8;
					}
					if (csize == 0xFFFFFFFFL) {
						csize = u64(p);
						p += 8;
					}
					if (offset == 0xFFFFFFFFL) {
						offset = u64(p);
					}
					e.setZip64(true);
				}
				x += 4 + size;
			}
			if (e.getName().endsWith("/")) {
				e.setAttributes(e.getAttributes() | 0x10);
			}
			e.setSize(csize);
			e.setUncompressedSize(usize);
			e.setOffset(offset);
			e.setEncrypted((flags & 1) != 0);
			e.setComment(decode(xEnd, commentLen, (flags & 0x800) != 0));
			e.setIndex(i);
			entries[i] = e;
			at = xEnd + commentLen;
		}
		entryCount = entries.length;
	}

	private static long fromDosTime(long dos) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set((int) ((dos >> 25) & 0x7F) + 1980, (int) ((dos >> 21) & 0x0F) - 1, (int) ((dos >> 16) & 0x1F),
			(int) ((dos >> 11) & 0x1F), (int) ((dos >> 5) & 0x3F), (int) ((dos << 1) & 0x3E));
		return c.getTimeInMillis();
	}

	public InputStream openEntryStream(int i) throws IOException {
		final ArchiveEntry e = entries[i];
		long at = e.getOffset();
		if (u32(at) != 0x04034b50L) {
			throw new IOException("Invalid zip archive: bad local header for entry " + e.getName() + ".");
		}
		long start = at + 30 + u16(at + 26) + u16(at + 28);
		long size = e.getCompressedSize();
		if (start + size > length) {
			throw new IOException("Invalid zip archive: data of entry " + e.getName() + " is cut off.");
		}
		ZipCrypto crypto = null;
		if (e.isEncrypted()) {
			if (e.getCompressionMethod() == 99) {
				throw new ApiException(129, "Unsupported encryption (AES) for entry " + e.getName() + ".");
			}
			if (password == null || password.length == 0) {
				if (listener instanceof PasswordListener) {
					String[] value = { "" };
					((PasswordListener) listener).requestPassword(i, value);
					if (value[0].length() > 0) {
						password = value[0].getBytes(StandardCharsets.ISO_8859_1);
					}
				}
				if (password == null || password.length == 0) {
					throw new ApiException(105, "A password is required to extract " + e.getName() + ".");
				}
			}
			crypto = new ZipCrypto(password);
			byte[] head = new byte[12];
			readFully(start, head, 0, 12);
			for (int k = 0; k < 12; k++) {
				head[k] = crypto.decrypt(head[k]);
			}
			int expected = (int) (((e.getFlags() & 0x08) != 0 ? StreamEntryWriter.toDosTime(e.getModifiedTime()) >> 8 : e.getChecksum() >> 24) & 0xFF);
			if ((head[11] & 0xFF) != expected) {
				throw new ApiException(105, "Invalid password for " + e.getName() + ".");
			}
			start += 12;
			size -= 12;
		}
		InputStream raw = new RegionStream(start, size, crypto);
		InputStream body;
		switch (e.getCompressionMethod()) {
		case 0:
			body = raw;
			break;
		case 8:
			if (!usePlatformCompressionApi) {
				InflaterInputReader reader = new InflaterInputReader(raw, new ZlibInflater(), 8192);
				reader.setRawMode(true);
				body = reader;
				break;
			}
			final Inflater inflater = new Inflater(true);
			body = new InflaterInputStream(raw, inflater, 8192) {
				@Override
				public void close() throws IOException {
					super.close();
					inflater.end();
				}
			};
			break;
		default:
			throw new ApiException(130, "Unsupported compression method " + e.getCompressionMethod() + " for entry " + e.getName() + ".");
		}
		final CRC32 crc = new CRC32();
		return new FilterInputStream(body) {
			private boolean atEnd = false;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				int n = read(one, 0, 1);
				return n < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					crc.update(b, off, n);
				} else if (n < 0) {
					atEnd = true;
				}
				return n;
			}

			@Override
			public void close() throws IOException {
				super.close();
				if (atEnd && crc.getValue() != e.getChecksum()) {
					throw new ApiException(127, "CRC mismatch in entry " + e.getName() + ".");
				}
			}
		};
	}

	private class RegionStream extends InputStream {
		private long position;
		private final long end;
		private final ZipCrypto crypto;

		RegionStream(long start, long size, ZipCrypto crypto) {
			this.position = start;
			this.end = start + size;
			this.crypto = crypto;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			int n = read(one, 0, 1);
			return n < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (position >= end) {
				return -1;
			}
			int n = (int) Math.min(len, end - position);
			readFully(position, b, off, n);
			position += n;
			if (crypto != null) {
				for (int k = off; k < off + n; k++) {
					b[k] = crypto.decrypt(b[k]);
				}
			}
			return n;
		}
	}
}
