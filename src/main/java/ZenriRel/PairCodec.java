package ZenriRel;

/**
 * Codec of a sequence holding two elements.
 */
class PairCodec extends DerCodec {
	
	/**
	 * First element.
	 */
	FieldCodec first = new FieldCodec();
	
	/**
	 * Second element.
	 */
	FieldCodec second = new FieldCodec();
	
	/**
	 * Construct codec with the sequence tag (48).
	 */
	public PairCodec() {
		
		// 48 is 0x30, the DER SEQUENCE tag with the constructed bit set.
		tag = 48;
	}


	/**
	 * Write both elements as a sequence to the output.
	 */
	@Override
	public void writeTo(DerSequence output) throws ApiException {

		// Write to stream.
		DerSequence writer = new DerSequence();

		// Serialize both elements.
		first.writeTo(writer);
		second.writeTo(writer);
		writer.writeTag(tag);

		// Transmit to wrapper.
		output.write(writer.toByteArray());
	}

	
	/**
	 * Read both elements from sequence of bytes.
	 */
	@Override
	protected int decodeFrom(byte[] bytes, int offset) {
		
		// Extract both elements, stopping at the first one that fails.
		offset = first.decode(bytes, offset);
		// Decoding stops at the first invalid element and returns the offset reached so far.
		// finishDecode runs only when both elements are valid.
		if( first.valid == false){
			return offset;
		}
		offset = second.decode(bytes, offset);
		if( second.valid == false){
			return (offset);
		}

		return finishDecode(bytes, offset);
	}
}
