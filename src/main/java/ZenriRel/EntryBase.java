package ZenriRel;

import java.io.InputStream;
import java.io.OutputStream;

// One entry of an archive component: its name in the archive, its source or target, and what the archive holds for it.
public class EntryBase {
	private String storedName = "";
	private String sourcePath = "";
	private String comment = "";
	private InputStream inputStream = null;
	private OutputStream targetFile = null;
	private long modifiedTime = 0;
	private long size = 0;
	private long uncompressedSize = 0;
	private long checksum = 0;
	private int attributes = 0;
	private int fileType = 0;
	private String entryPassword = "";
	private boolean encrypted = false;
	private boolean encryptionEnabled = false;
	private int encryptionMethod = 0;
	private int compressionLevel = -1;
	private byte[] salt = new byte[0];
	private byte[] fileHash = null;
	private int extraValue = 0;
	private boolean archivePresent = false;
	private int flags = 0;

	public String getEntryName() {
		return storedName;
	}

	public void setStoredName(String name) {
		this.storedName = name == null ? "" : name;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String path) {
		this.sourcePath = path == null ? "" : path;
	}

	public String getComment() {
		return comment;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream stream) {
		this.inputStream = stream;
	}

	public OutputStream getTargetFile() {
		return targetFile;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long time) {
		this.modifiedTime = time;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUncompressedSize(long size) {
		this.uncompressedSize = size;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getEntryPassword() {
		return entryPassword;
	}

	public void setEntryPassword(String password) {
		this.entryPassword = password == null ? "" : password;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public boolean isEncryptionEnabled() {
		return encryptionEnabled;
	}

	public void setEncryptionEnabled(boolean enabled) {
		this.encryptionEnabled = enabled;
	}

	public int getEncryptionMethod() {
		return encryptionMethod;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int level) {
		this.compressionLevel = level;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt == null ? new byte[0] : salt;
	}

	public String getFileHash() {
		return fileHash == null ? "" : StringUtil2.toHexString(fileHash);
	}

	public void setExtraValue(int value) {
		this.extraValue = value;
	}

	public boolean isArchivePresent() {
		return archivePresent;
	}

	public void setArchivePresent(boolean present) {
		this.archivePresent = present;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean usesFileStream() {
		return inputStream == null && sourcePath.length() > 0;
	}
}
