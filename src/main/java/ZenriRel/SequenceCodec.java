/*
 * Encodes and decodes a sequence with tag 0x30 made of a version, a serial and an extension list
 * tagged 0xa0. Writing encodes the three parts into a nested sequence, writes the tag and passes
 * the bytes to the caller's writer. Decoding reads the parts in that order.
 */
package ZenriRel;

class SequenceCodec extends DerCodec
{
	FieldCodec version;
	FieldCodec serial;

	ExtensionList extensions;

	// used when creating a sequence
	public SequenceCodec()
	{
		version = new FieldCodec();
		serial = new FieldCodec();
		tag = 0x30;
		extensions = new ExtensionList();
		extensions.tag = 0xa0;
	}

	// Used when reading this from the wire
	public SequenceCodec(DerReader reader)
	{
		version = new FieldCodec();
		serial = new FieldCodec();
		tag = 0x30;
		extensions = new ExtensionList();
		extensions.tag = 0xa0;
	}

	@Override
	public void writeTo(DerSequence writer) throws ApiException
	{
		DerSequence w = new DerSequence();

		version.writeTo(w);
		serial.writeTo(w);
		extensions.writeTo(w);

		w.writeTag(tag);

		writer.write(w.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] bb, int pos)
	{
		pos = version.decode(bb, pos);
		// If any part is not valid, decoding stops and returns the position reached, skipping
		// finishDecode.
		if (!version.valid) return pos;

		pos = serial.decode(bb, pos);
		if (!serial.valid) return pos;

		pos = extensions.decode(bb, pos);
		if (!extensions.valid) return pos;

		return finishDecode(bb, pos);
	}

}
