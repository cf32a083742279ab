/*
 * Message of kind 2 whose payload is a sequence number followed by one flag byte. toBytes and
 * fromBytes encode and decode these fields in that order.
 */
package ZenriRel;

class SessionStateMessage extends BaseMessage
{
	private int sequenceNumber = 0;
	private int flags3 = 0;

	// Override parent implementation.
	@Override
	public byte[] toBytes()
	{
		Encoder enc = new Encoder();
		enc.writeInt(this.sequenceNumber);
		enc.writeByte((byte)this.flags3);
		this.setKind(2);
		this.setPayload(enc.toByteArray());
		return super.toBytes();
	}

	// Override parent implementation.
	@Override
	public void fromBytes(byte[] bytes)
	{
		super.fromBytes(bytes);
		Encoder dec = new Encoder(this.getPayload());
		this.sequenceNumber = dec.readInt();
		// The mask makes the byte read back as a value from 0 to 255.
		this.flags3 = dec.readByte() & 0xFF;
	}
}
