/*
 * Sends DNS queries over HTTP. send encodes a query into the request in one of three forms, chosen
 * by the client's DoH method. sendChunk then buffers the body for each remote host and port, hands
 * it to the DnsClient and executes the request. setActive switches the connection on and resets
 * the per-endpoint buffers each time it is called. Errors, text and binary results reach the owner
 * only when the owner is a ColumnDefinitionWriter.
 */
package ZenriRel;

import java.util.Hashtable;

class DnsHttpConnection extends HttpTransport implements ProtocolHandler
{
    private DnsClient dnsClient = null;
    private ColumnDefinitionWriter writer = null;
    private Hashtable responseChunks = new Hashtable();
    private boolean active = false;

    public DnsHttpConnection(Object owner, Object config, DnsClient dnsClient)
    {
        super(null, config);
        this.setInternal(true);
        this.dnsClient = dnsClient;
        if (owner instanceof ColumnDefinitionWriter)
            this.writer = (ColumnDefinitionWriter)owner;

    }

    @Override
    public boolean isActive()
    {
        return this.active;
    }

    @Override
    public void setActive(boolean active)
    {
        // Activating twice throws, while deactivating always succeeds. Both paths take the
        // client's current timeout and drop all buffered chunks.
        if (this.isActive() && active)
            throw new ClientException(104, "Control is already Active.");
        else
        {
            this.setTimeout(this.dnsClient.getTimeout());
            this.active = active;
            this.responseChunks = new Hashtable();
        }
    }

    @Override
    public void send(byte[] query) throws ClientException
    {
        // A null or empty query sends nothing.
        if (query != null && query.length != 0)
        {
            int length = query.length;
            if (this.dnsClient.getDohMethod() == 0)
            {
                // Method 0 carries the raw query as the request body, using the
                // application/dns-message media type.
                this.setUrl(this.dnsClient.getRedirectUrl());
                this.setPostData(query, 0, length);
                this.setContentType("application/dns-message");
                this.setAccept("application/dns-message");
                this.setHttpMethod(2);
            }
            else if (this.dnsClient.getDohMethod() == 1)
            {
                // Method 1 puts the Base64 query in the dns parameter with its trailing '='
                // padding removed, e.g. "AAE=" becomes "AAE".
                this.setUrl(StringUtil2.trimEnd(this.dnsClient.getRedirectUrl() + "?dns=" + StringUtil2.encodeBase64(query), new char[] {'='}));
                this.setAccept("application/dns-message");
                this.setHttpMethod(1);
            }
            else if (this.dnsClient.getDohMethod() == 2)
            {
                // Method 2 builds the URL from the client's domain and query type, so the query
                // bytes themselves are not sent.
                this.setUrl(this.dnsClient.getRedirectUrl() + "?name=" + this.dnsClient.getDomain() + "&ct=application/dns-json&do=false&cd=1&type=" + this.dnsClient.getQueryType());
                this.setHttpMethod(1);
            }

            this.sendChunk(this.getBody(), this.getRemoteHost(), this.getRemotePort());
        }
    }

    private void sendChunk(byte[] data, String remoteAddr, int remotePort)
    {
        MessageBuffer messageBuffer = null;
        // Buffers are keyed by "host:port", so data for different endpoints never mixes.
        String id = remoteAddr + ":" + remotePort;
        if (!this.responseChunks.containsKey(id))
        {
            messageBuffer = new MessageBuffer();
            NetUtil.put(this.responseChunks, id, messageBuffer);
        }
        else
        {
            messageBuffer = (MessageBuffer)NetUtil.get(this.responseChunks, id);
        }

        messageBuffer.append(data);

        // The client receives the accumulated bytes before the request is executed. A
        // ClientException from execute is swallowed and the buffer is then cleared, so nothing
        // carries over into the next send.
        this.dnsClient.onDataReceived(messageBuffer.toArray(), remoteAddr, remotePort);
        try
        {
            this.execute(false, false);
        }
        catch (ClientException e)
        {}
        messageBuffer.clear();
    }

    @Override
    public void onError(int code, String message)
    {
        if (this.writer != null)
            this.writer.writeEntry(code, message);

    }

    @Override
    public void sendText(String text)
    {
        if (this.writer != null)
            this.writer.writeNamedEntry(this.getRemoteHost(), this.getRemotePort(), text);

    }

    @Override
    public void onData(byte[] data, String name, String type, String path, boolean[] handled)
    {
        if (this.writer != null)
            this.writer.writeBinaryEntry(this.getRemoteHost(), this.getRemotePort(), data, name, type, path, handled);

    }

    @Override
    public void startStream()
    {
        super.beginTransfer();
    }

    @Override
    public void endStream()
    {
        super.endTransfer();
    }

    @Override
    public void closeStream()
    {
        super.closeTransfer();
    }
}
