package ZenriRel;

class Response
{
	public int statusCode = 0;
	public String statusText = "";
	public HeaderMap headers = new HeaderMap();
	public byte[] body = ThreadUtil.EMPTY_BYTES;
}
