package ZenriRel;

// A DER element of any tag whose content is kept as bytes.
class FieldCodec extends DerCodec {
	byte[] value = ThreadUtil.EMPTY_BYTES;
	private boolean present = true;

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	@Override
	public void writeTo(DerSequence output) throws ApiException {
		DerSequence writer = new DerSequence();
		writer.write(value);
		writer.writeTag(tag);
		output.write(writer.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] bytes, int offset) {
		value = StringUtil2.copyRange(bytes, offset, contentEnd - offset);
		return finishDecode(bytes, contentEnd);
	}
}
