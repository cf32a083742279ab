/*
 * Holds a header, a body and a trailer. Reading decodes the body from the header's byte value.
 * Writing first encodes the body and stores those bytes as the header's value, then emits the
 * header and trailer.
 */
package ZenriRel;

class MessageFrame
{
	public ByteField header;
	public FrameBody body;
	public ByteField trailer;

	public MessageFrame()
	{
		header = new ByteField();
		body = new FrameBody();
		trailer = new ByteField();
	}

	public void readFrom(DerReader reader)
	{
		reader.beginSequence();
		header.read(reader);
		// With an empty or null header value the body stays as constructed.
		if (header.value != null && header.value.length > 0)
		{
			DerReader r = new DerReader(header.value);
			body.read(r);
		}

		trailer.read(reader);
		reader.endSequence();
	}

	public void writeTo(XmlWriter writer)
	{
		XmlWriter sw = new XmlWriter();
		body.write(sw);
		writer.beginSequence();
		header.value = sw.toByteArray();
		header.write(writer);
		trailer.write(writer);
		writer.endSequence();
	}
}
