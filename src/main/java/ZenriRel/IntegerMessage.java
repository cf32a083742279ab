/*
 * Carries one int as a kind-3 packet payload. toBytes sets the kind and payload before the base
 * class serializes, and fromBytes decodes only after the base class restores the payload.
 */
package ZenriRel;

class IntegerMessage extends Packet {
   private int type = 0;

   public void setType(int type) {
      this.type = type;
   }

   public int getType() {
      return this.type;
   }

   @Override
   public byte[] toBytes() {
      Encoder enc = new Encoder();
      enc.writeInt(this.type);
      setKind(3);
      setPayload(enc.getBytes());
      return super.toBytes();
   }

   @Override
   public void fromBytes(byte[] data) {
      super.fromBytes(data);
      Encoder enc = new Encoder(getPayload());
      this.type = enc.readInt();
   }
}
