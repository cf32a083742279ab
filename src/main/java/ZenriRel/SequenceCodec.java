package ZenriRel;

class SequenceCodec extends AsnElement
{
	VersionElement version;
	SerialElement serial;

	ExtensionsElement extensions;

	// used when creating a sequence
	public SequenceCodec()
	{
		version = new VersionElement();
		serial = new SerialElement();
		tag = 0x30;
		extensions = new ExtensionsElement();
		extensions.setTag(0x80);
	}

	// Used when reading this from the wire
	public SequenceCodec(AsnReader reader)
	{
		version = new VersionElement();
		serial = new SerialElement();
		tag = 0x30;
		extensions = new ExtensionsElement(reader);
		extensions.setTag(0xa0);
	}

	@Override
	public void encode(AsnWriter writer) throws ApiException
	{
		AsnWriter w = new AsnWriter();

		version.encode(w);
		serial.encode(w);
		extensions.encode(w);

		w.wrap(tag);

		writer.write(w.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] bb, int pos)
	{
		pos = version.decode(bb, pos);
		if (!version.decoded) return pos;

		pos = serial.decode(bb, pos);
		if (!serial.decoded) return pos;

		pos = extensions.decode(bb, pos);
		if (!extensions.decoded) return pos;

		return finishDecode(bb, pos);
	}

}
