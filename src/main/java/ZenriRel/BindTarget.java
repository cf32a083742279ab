package ZenriRel;

interface BindTarget
{
	void setIndex(int index);

	void setValue(String value, String format, boolean flag, long length, String date);

	void setData(int index, long length, byte[] data);

	void clearIndex(int index);
}
