package ZenriRel;

abstract class QuicFrame
{
	protected int frameType;

	public abstract void decode(PacketBuffer buffer);

	public abstract void encode(PacketBuffer buffer);
}
