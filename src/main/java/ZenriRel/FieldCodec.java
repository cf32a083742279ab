package ZenriRel;

// A DER element of any tag whose content is kept as bytes.
class FieldCodec extends DerCodec {
	byte[] value = ThreadUtil.EMPTY_BYTES;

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
