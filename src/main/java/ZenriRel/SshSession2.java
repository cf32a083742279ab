/*
 * Owns a SessionEngine, gives it default settings at construction, exposes send and
 * string-expansion calls, and relays every engine event to an optional listener. The engine gets
 * this object as its event sink, and also as its parent when none is passed, so callbacks arrive
 * here and are forwarded unchanged. With no listener, events are dropped. ComponentExceptions
 * raised by the public calls are rethrown as ComponentRuntimeException.
 */
package ZenriRel;

public class SshSession2 implements SessionEventHandler
{
    
    private SessionEngine connection = null;
    private SessionListener listener = null;
    
    public SshSession2()
    {
        this(null);
    }
    
    public SshSession2(SessionListener listener)
    {
        this(listener, null);
    }
    
    /**
     * Both shorter constructors chain to this one, passing null for the missing listener or
     * parent.
     */
    public SshSession2(SessionListener listener, Object parent)
    {
        this.listener = listener;
        
        // A ComponentException from any setter is swallowed, so only the defaults set before it
        // take effect.
        try
        {
            this.connection = new SessionEngine(this, parent != null ? parent : this);
            // default property values are applied while the engine is flagged as initializing
            this.connection.initializing = true;
            
            this.connection.setConnected(false);
            this.connection.setLocalFile("");
            this.connection.setRemoteFile("");
            this.connection.setRemoteHost("");
            this.connection.setLocalDirectory("./");
            this.connection.setLocalPort(0);
            this.connection.setOverwrite(false);
            this.connection.setPassword("");
            this.connection.setUser("");
            this.connection.setRemotePath("");
            this.connection.setFirewallHost("");
            // Unlike SshClientSession, this engine starts with a timeout of 60, a retry count of 3
            // and ./ as its local directory.
            this.connection.setTimeout(60);
            this.connection.setRetryCount(3);
            this.connection.setCommand("");
        }
        catch (ComponentException e1)
        {
        }
        
        // This is placed after the catch, so the flag is cleared even when a setter failed.
        this.connection.initializing = false;
    }
    
    public void sendCommand(String args)
    {
        try
        {
            // The text is sent as a one-argument Certificate2, while sendRequest builds a
            // four-argument one from an index, header, method and url.
            this.connection.send(new Certificate2(args));
        }
        catch (ComponentException e)
        {
            throw new ComponentRuntimeException(e);
        }
    }
    
    public void sendRequest(int index, String header, String method, String url)
    {
        try
        {
            this.connection.send(new Certificate2(index, header, method, url));
        }
        catch (ComponentException e)
        {
            throw new ComponentRuntimeException(e);
        }
    }
    
    public String expandString(String str)
    {
        try
        {
            return this.connection.expandString(str);
        }
        catch (ComponentException e)
        {
            throw new ComponentRuntimeException(e);
        }
    }
    
    @Override
    public void onQueryInfo(String file, String command, String applicationName, String tempDir, boolean[] newRecord, String[] println,
            boolean[] printPrompt, int[] evs, String[] jvs)
    {
        // Every relay follows one pattern: when a listener is set, it forwards the same arguments;
        // otherwise it does nothing.
        if (this.listener != null)
        {
            // The array parameters are passed by reference, so values the listener writes into
            // them are seen by the engine once the call returns. The same holds for the array
            // parameters of onEntryInfo, onTransferInfo and onCertificateCheck.
            this.listener.onQueryInfo(file, command, applicationName, tempDir, newRecord, println, printPrompt, evs, jvs);
        }
    }
    
    @Override
    public void onStatus(String server, int file)
    {
        if (this.listener != null)
        {
            this.listener.onStatus(server, file);
        }
    }
    
    @Override
    public void onEntryInfo(String file, String command, String logLabel, String category, String contentType, int logLevel,
            String userId, String[] formattedValue, String cookieName, int status)
    {
        if (this.listener != null)
        {
            this.listener.onEntryInfo(file, command, logLabel, category, contentType, logLevel, userId, formattedValue, cookieName, status);
        }
    }
    
    @Override
    public void onTransferInfo(int folder, String email, String stringValue, String value, String contentType, String startTime, int color,
            String pretty, long prettyCharset, String body, boolean[] bodyIsFormatted)
    {
        if (this.listener != null)
        {
            this.listener.onTransferInfo(folder, email, stringValue, value, contentType, startTime, color, pretty, prettyCharset, body, bodyIsFormatted);
        }
    }
    
    @Override
    public void onError(int status, String report)
    {
        if (this.listener != null)
        {
            this.listener.onError(status, report);
        }
    }
    
    @Override
    public void onLog(int uri, String pretty, String record)
    {
        if (this.listener != null)
        {
            this.listener.onLog(uri, pretty, record);
        }
    }
    
    @Override
    public void onDataReceived(int worker, byte[] writer, int labelSize, String label)
    {
        if (this.listener != null)
        {
            // The byte array reaches the listener without being copied, so any change the listener
            // makes to it is visible to the engine.
            this.listener.onDataReceived(worker, writer, labelSize, label);
        }
    }
    
    @Override
    public void onCertificateCheck(byte[] form, String url, String value, String contentType, boolean[] request)
    {
        if (this.listener != null)
        {
            this.listener.onCertificateCheck(form, url, value, contentType, request);
        }
    }
    
    @Override
    public void onMessage(String data)
    {
        if (this.listener != null)
        {
            this.listener.onMessage(data);
        }
    }
    
    @Override
    public void onHeaders(int type, String[] path, String requestCookie, String query, String eol, String log)
    {
        if (this.listener != null)
        {
            this.listener.onHeaders(type, path, requestCookie, query, eol, log);
        }
    }
    
    @Override
    public void onPacket(int urlPath, String file, String line, String page, String part, String size, long rootPart, byte[] frontModuleName)
    {
        if (this.listener != null)
        {
            // The frontModuleName array is likewise shared with the listener, not copied.
            this.listener.onPacket(urlPath, file, line, page, part, size, rootPart, frontModuleName);
        }
    }
    
}
