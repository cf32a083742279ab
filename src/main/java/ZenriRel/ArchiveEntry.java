package ZenriRel;

// Header record of one zip entry as written to or read from an archive.
public class ArchiveEntry {
	private final String name;
	private int index = -1;
	private long modifiedTime = 0;
	private int attributes = 0;
	private String comment = "";
	private boolean textMode = false;
	private int compressionLevel = 6;
	private int compressionMethod = 8;
	private int version = 20;
	private int versionMadeBy = 20;
	private String encoding = "";
	private String password = "";
	private boolean encrypted = false;
	private boolean aesEncryption = false;
	private byte[] extra = new byte[0];
	private long crc = 0;
	private boolean crcKnown = false;
	private boolean skipData = false;
	private int encryptionMethod = 0;
	private boolean zip64 = false;
	private byte[] hash = null;
	private boolean deleted = false;
	private long offset = 0;
	private long compressedSize = 0;
	private long uncompressedSize = 0;
	private int flags = 0;
	private int externalAttributes = 0;

	public ArchiveEntry(String name) {
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long time) {
		this.modifiedTime = time;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	public void setTextMode(boolean textMode) {
		this.textMode = textMode;
	}

	public int getFileType() {
		return textMode ? 1 : 0;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int level) {
		this.compressionLevel = level;
	}

	public int getCompressionMethod() {
		return compressionMethod;
	}

	public void setCompressionMethod(int method) {
		this.compressionMethod = method;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	void setVersionMadeBy(int versionMadeBy) {
		this.versionMadeBy = versionMadeBy;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding == null ? "" : encoding;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setAesEncryption(boolean aes) {
		this.aesEncryption = aes;
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra == null ? new byte[0] : extra;
	}

	public boolean hasExtraData() {
		return (versionMadeBy >> 8) == 3;
	}

	public int getExtraValue() {
		return externalAttributes >>> 16;
	}

	void setExternalAttributes(int value) {
		this.externalAttributes = value;
		this.attributes = value & 0xFF;
	}

	public long getChecksum() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
		this.crcKnown = true;
	}

	boolean isCrcKnown() {
		return crcKnown;
	}

	public boolean isSkipData() {
		return skipData;
	}

	public void setSkipData(boolean skipData) {
		this.skipData = skipData;
	}

	public int getEncryptionMethod() {
		return encryptionMethod;
	}

	public void setEncryptionMethod(int method) {
		this.encryptionMethod = method;
	}

	public boolean isZip64() {
		return zip64;
	}

	public void setZip64(boolean zip64) {
		this.zip64 = zip64;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getCompressedSize() {
		return compressedSize;
	}

	public void setSize(long size) {
		this.compressedSize = size;
	}

	public long getUncompressedSize() {
		return uncompressedSize;
	}

	void setUncompressedSize(long size) {
		this.uncompressedSize = size;
	}

	public int getFlags() {
		return flags;
	}

	void setFlags(int flags) {
		this.flags = flags;
	}
}
