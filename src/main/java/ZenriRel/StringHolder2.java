/*
 * Wraps one string value, empty when none is given, in a Message subtype whose clone uses
 * Message's.
 */
package ZenriRel;

/** Holds a single string value.
 */
public class StringHolder2 extends Message
{
	public StringHolder2(String val) {
		value = val;
	}

	public StringHolder2() {
		value = "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	private String value;
}
