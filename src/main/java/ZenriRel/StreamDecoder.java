package ZenriRel;

interface StreamDecoder
{
	void setOutput(ByteReceiver output);

	void decode(byte[] buf, int off, int len);
}
