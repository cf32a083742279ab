package ZenriRel;

/**
 * An 'envelope' holding a header, a body and the binary payload.
 */
class RecordEnvelope
{
	public TbsCertificateData header = new TbsCertificateData();
	public EnvelopeBody body = new EnvelopeBody();
	public byte[] payload = ThreadUtil.DEFAULT_BYTES;
	
	/**
	 * Parses object bytes from the given reader into memory.
	 * @param msgReader The reader to parse bytes from.
	 */
	public void readFrom(ProtocolReader msgReader)
	{
		msgReader.beginStructure();

		this.header.decode(msgReader);		
		this.body.decode(msgReader);
		this.payload = msgReader.readBytes();

		msgReader.endStructure();		
	}

	/**
	 * Serializes this envelope to the given messageWriter as a complex value.
	 * @param msgWriter The messageWriter to serialize in binary
	 */
	public void writeTo(ProtocolWriter msgWriter)
	{
		msgWriter.beginStructure();
		this.header.encode(msgWriter);
		this.body.encode(msgWriter);
		msgWriter.writeBytes(this.payload);
		msgWriter.endStructure();
	}
}
