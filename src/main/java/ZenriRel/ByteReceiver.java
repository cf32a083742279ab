package ZenriRel;

interface ByteReceiver
{
	void write(byte[] buf, int off, int len);
}
