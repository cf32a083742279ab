package ZenriRel;

// Traditional PKWARE zip encryption: three keys stirred by each plain byte.
class ZipCrypto {
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private int key0 = 305419896;
	private int key1 = 591751049;
	private int key2 = 878082192;

	ZipCrypto(byte[] password) {
		for (byte b : password) {
			updateKeys(b);
		}
	}

	private static int crc32(int crc, int b) {
		return CRC_TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}

	private void updateKeys(int b) {
		key0 = crc32(key0, b);
		key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
		key2 = crc32(key2, key1 >>> 24);
	}

	private int streamByte() {
		int temp = (key2 | 2) & 0xFFFF;
		return ((temp * (temp ^ 1)) >>> 8) & 0xFF;
	}

	byte encrypt(byte plain) {
		int c = (plain ^ streamByte()) & 0xFF;
		updateKeys(plain);
		return (byte) c;
	}

	byte decrypt(byte cipher) {
		int p = (cipher ^ streamByte()) & 0xFF;
		updateKeys(p);
		return (byte) p;
	}
}
