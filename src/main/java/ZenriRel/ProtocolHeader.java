package ZenriRel;

import java.util.Hashtable;

class ProtocolHeader extends IndexedRecord {
	public ProtocolHeader() {
		// Fields are addressed by index: setTimestamp, setType and setExpiry write indexes 2, 3
		// and 4, which getLength, getFlags and getOffset read.
		this.setBody(newValue(16L));
		this.setTypeCode(192);
	}

	public void setName(String name) {
		this.setField(fromString(name), 0);
	}

	public void setNamespace(String namespace) {
		this.setField(fromString(namespace), 1);
	}

	public void setTimestamp(long timestamp) {
		this.setField(fromLong(timestamp), 2);
	}

	public void setType(int type) {
		this.setField(fromInt(type), 3);
	}

	public void setExpiry(long expiry) {
		this.setField(fromLong(expiry), 4);
	}

	public long getLength() {
		return asLong(getField(2), 0xFFFFFFFFL);
	}

	public int getFlags() {
		return asInt(getField(3), 0xFFFF);
	}

	public long getOffset() {
		return asLong(getField(4), 0L);
	}

	public Hashtable getAttributes() {
		return asTable(getField(9));
	}
}
