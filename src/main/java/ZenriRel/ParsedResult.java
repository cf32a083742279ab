/*
 * Carries a row position together with a response slot, separate request and response header
 * buffers, and an integer index.
 */
package ZenriRel;

class ParsedResult extends RowPosition {

	public Response response = null;
	public TextBuffer requestHeaders = new TextBuffer();
	public TextBuffer responseHeaders = new TextBuffer();
	public int index = 0;

	public ParsedResult(int start, int length, TextBuffer values) {
		super(start, length, values);
	}
}
