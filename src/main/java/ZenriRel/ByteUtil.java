package ZenriRel;

final class ByteUtil
{
	private ByteUtil()
	{
	}

	static byte[] copyOrEmpty(byte[] data)
	{
		return data == null ? ThreadUtil.EMPTY_BYTES : data.clone();
	}
}
