/*
 * Models a QUIC PATH_CHALLENGE frame, type 26, which carries 8 bytes of data. encode writes the
 * type byte first, while decode reads only the 8 data bytes.
 */
package ZenriRel;

class PathChallengeFrame extends QuicFrame
{
	public byte[] data;

	public PathChallengeFrame() {
		super.frameType = 26;
	}

	@Override
	public void decode(PacketBuffer buffer) {
    this.data = buffer.readBytes(8);
  }

  @Override
  public void encode(PacketBuffer buffer)
  {
    buffer.writeByte(26);
    buffer.writeBytes(this.data);
  }

  @Override
  public String toString() {
    return "PATH_CHALLENGE: (Data: " + StringUtil2.toHex(this.data) + ")";
  }
}
