package ZenriRel;

import java.util.zip.CRC32;

// CRC-32 checksum of zip entry data.
class Checksum {
	private final CRC32 crc = new CRC32();

	public void update(byte[] data, int offset, int length) {
		crc.update(data, offset, length);
	}

	public long getValue() {
		return crc.getValue();
	}
}
