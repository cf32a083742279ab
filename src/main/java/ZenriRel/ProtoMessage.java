/*
 * Encodes and decodes a paging message as tagged integers inside the parent packet's payload. Each
 * of six fields holds -1 while unset; toBytes writes only set fields, under tags 1 to 6, then sets
 * kind 4 and the payload before the parent serializes. fromBytes works the other way: the parent
 * first splits out the payload, then tags are read until none remain. A field absent from the
 * input keeps its previous value.
 */
package ZenriRel;

class ProtoMessage extends Packet
{
	/**
	 * -1 means unset, so a real value of -1 cannot be sent.
	 */
	private int offset = -1;

	private int limit = -1;

	private int total = -1;

	private int pageNumber = -1;

	private int cursor = -1;

	private int flags3 = -1;

	public int getOffset()
	{
		return this.offset;
	}

	public int getLimit() {
		return this.limit;
	}

	public int getTotal() {
		return this.total;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public int getCursor() {
		return this.cursor;
	}

	public int getFlags3() {
		return this.flags3;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Tests bit 0 of the inherited flags, not flags3: flags 5 gives 5 & 1 = 1, so true.
	 */
	public boolean isFlagSet()
	{
		return (getFlags() & 0x1) == 1;
	}

	public void setFlagSet()
	{
		setFlags(getFlags() | 0x1);
	}

	/**
	 * Unset fields are omitted, so a message with only limit 50 encodes as tag 2 followed by 50.
	 */
	@Override
	public byte[] toBytes()
	{
		Encoder en = new Encoder();
		if (this.offset != -1) {
			en.writeTag(1);
			en.writeInt(this.offset);
		}

		if (this.limit != -1) {
			en.writeTag(2);
			en.writeInt(this.limit);
		}

		if (this.total != -1) {
			en.writeTag(3);
			en.writeInt(this.total);
		}

		if (this.pageNumber != -1) {
			en.writeTag(4);
			en.writeInt(this.pageNumber);
		}

		if (this.cursor != -1) {
			en.writeTag(5);
			en.writeInt(this.cursor);
		}

		if (this.flags3 != -1) {
			en.writeTag(6);
			en.writeInt(this.flags3);
		}

		// Kind and payload must be set before super.toBytes, which serializes them.
		setKind(4);
		setPayload(en.toByteArray());

		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] data)
	{
		super.fromBytes(data);
		Encoder en = new Encoder(getPayload());

		// Each tag is assumed to be followed by exactly one integer, so the loop stays aligned
		// even on unknown tags.
		while (en.remaining() > 0) {
			switch (en.readTag()) {
				case 1 :
					this.offset = en.readInt();
					break;
				case 2 :
					this.limit = en.readInt();
					break;
				case 3 :
					this.total = en.readInt();
					break;
				case 4 :
					this.pageNumber = en.readInt();
					break;
				case 5 :
					this.cursor = en.readInt();
					break;
				case 6 :
					this.flags3 = en.readInt();
					break;
				default :
					// unknown tags are read and skipped
					en.readInt();
			}
		}
	}
}
