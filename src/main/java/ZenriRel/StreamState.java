package ZenriRel;

import java.util.Vector;

class StreamState extends Message {
	
	public HeaderMap headers = new HeaderMap();
	public HeaderMap trailers = new HeaderMap();
	public IndexedBytes attributes = new IndexedBytes();

	public long startTime = 0;
	public long endTime = 0;
	public long bytesIn = 0;
	public long bytesOut = 0;
			
	public Vector entries = new Vector();
	public Vector results = new Vector();
	
	public boolean closed = false;
	public int state = 0;
	
	public byte[] readBuffer = EMPTY;
	public byte[] writeBuffer = EMPTY;		
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
