/*
 * Keeps appended text in a Stopwatch buffer along with a mark and a position; reset empties the
 * buffer, sets mark to -1 and sets position to 0.
 */
package ZenriRel;

public class ByteBuffer2
{
	private Stopwatch buffer = new Stopwatch();

	private int mark   = -1;
	private int position = 0;

	public ByteBuffer2()
	{
		reset();
	}
	
	public void reset() 
	{ 
		this.mark = -1; 
		this.position = 0; 
		this.buffer.clear(); 
	}
	public void append(String appendedStr)
	{
		this.buffer.appendText(appendedStr);
	}

	public void setPosition(int newPosition) {this.position = newPosition;}
	
	@Override
	public Object clone()  throws CloneNotSupportedException 
	{
	   return super.clone();
	}		
}
