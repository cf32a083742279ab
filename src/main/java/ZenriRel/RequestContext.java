/*
 * Holds request headers, cookies, body text, a timestamp and a closed flag; a new instance starts
 * empty, unclosed and with a timestamp of 0.
 */
package ZenriRel;

public class RequestContext implements Cloneable
{
    private TextBuffer headers = new TextBuffer();
    private TextBuffer cookies = new TextBuffer();
    private long timestamp;
    private boolean closed;
    private TextBuffer body = new TextBuffer();

    public RequestContext()
    {
        this.closed = false;
        this.timestamp = 0L;
    }

    public String getBody()
    {
        return body.getText();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone is shallow, so a clone shares its header, cookie and body buffers with the
        // original.
        return super.clone();
    }
}
