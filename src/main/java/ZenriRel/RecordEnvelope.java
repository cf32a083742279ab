package ZenriRel;

/**
 * An 'envelope' holding a header, a body and the binary payload.
 */
class RecordEnvelope
{
	public TbsCertificateData header = new TbsCertificateData();
	public AlgorithmId body = new AlgorithmId();
	public byte[] payload = ThreadUtil.DEFAULT_BYTES;
	
	/**
	 * Parses object bytes from the given reader into memory.
	 * @param msgReader The reader to parse bytes from.
	 */
	public void readFrom(DerReader msgReader)
	{
		// Fields must be read in the same order writeTo writes them: header, body, then payload.
		msgReader.beginSequence();

		this.header.decode(msgReader);		
		this.body.decode(msgReader);
		this.payload = msgReader.readBytes();

		msgReader.endSequence();		
	}

	/**
	 * Serializes this envelope to the given messageWriter as a complex value.
	 * @param msgWriter The messageWriter to serialize in binary
	 */
	public void writeTo(XmlWriter msgWriter)
	{
		msgWriter.beginSequence();
		this.header.encode(msgWriter);
		this.body.encode(msgWriter);
		// 0x03 is the DER BIT STRING tag.
		msgWriter.writeTaggedBytes(0x03, this.payload);
		msgWriter.endSequence();
	}
}
