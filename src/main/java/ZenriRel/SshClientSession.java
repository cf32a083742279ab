/*
 * Owns an SshClientEngine, gives it default settings at construction, and relays every engine
 * event to an optional listener. The engine gets this object as its event sink, and also as its
 * parent when none is passed, so callbacks arrive here and are forwarded unchanged. With no
 * listener, events are dropped. A ComponentException from expandString is rethrown as
 * ComponentRuntimeException.
 */
package ZenriRel;

public class SshClientSession implements SshClientListener
{
    
    private SshClientEngine connection = null;
    /**
     * This may be null, and every callback checks it before forwarding.
     */
    private SshClientListener listener = null;
    
    public SshClientSession()
    {
        this(null);
    }
    
    public SshClientSession(SshClientListener listener)
    {
        this(listener, null);
    }
    
    /**
     * The two shorter constructors chain to this one, passing null for the missing arguments.
     */
    public SshClientSession(SshClientListener listener, Object parent)
    {
        this.listener = listener;
        
        // A ComponentException from any setter is swallowed, so the defaults set before the
        // failing call remain and the later ones are skipped.
        try
        {
            this.connection = new SshClientEngine(this, parent != null ? parent : this);
            // default property values are applied while the engine is flagged as initializing
            this.connection.initializing = true;
            
            this.connection.setConnected(false);
            this.connection.setLocalPort(0);
            this.connection.setAuthMode(2);
            ((SshTransport) this.connection).setCompressionAlgorithms("none,zlib");
            ((SshTransport) this.connection).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
            ((SshTransport) this.connection).setMacAlgorithms("");
            this.connection.setSshHost("");
            this.connection.setSshPort(22);
            this.connection.setSshUser("");
            this.connection.setTimeout(0);
        }
        catch (ComponentException e1)
        {
        }
        
        // This sits outside the try, so the initializing flag is cleared even after a setter has
        // failed.
        this.connection.initializing = false;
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
    public void onConnected(int length, String data)
    {
        if (this.listener != null)
        {
            this.listener.onConnected(length, data);
        }
    }
    
    @Override
    public void onDisconnected(int length, String data)
    {
        if (this.listener != null)
        {
            this.listener.onDisconnected(length, data);
        }
    }
    
    @Override
    public void onError(int length, String data)
    {
        if (this.listener != null)
        {
            this.listener.onError(length, data);
        }
    }
    
    @Override
    public void onLog(int length, String data, String stream)
    {
        if (this.listener != null)
        {
            this.listener.onLog(length, data, stream);
        }
    }
    
    @Override
    public void onCustomAuth(String[] applications)
    {
        if (this.listener != null)
        {
            this.listener.onCustomAuth(applications);
        }
    }
    
    /**
     * save arrives by value, so unlike the array parameter of onServerAuthentication, the listener
     * cannot report a choice back through it.
     */
    @Override
    public void onKeyboardInteractive(String application, String credential, String url, String[] permissionInfos, boolean save)
    {
        if (this.listener != null)
        {
            this.listener.onKeyboardInteractive(application, credential, url, permissionInfos, save);
        }
    }
    
    /**
     * The boolean array is passed by reference, so a value the listener stores in it is visible to
     * the engine after the call returns.
     */
    @Override
    public void onServerAuthentication(byte[] id, String protocol, String label, String category, String type, String data, boolean[] unsignedReponseForbid)
    {
        if (this.listener != null)
        {
            this.listener.onServerAuthentication(id, protocol, label, category, type, data, unsignedReponseForbid);
        }
    }
    
    @Override
    public void onStatus(String url)
    {
        if (this.listener != null)
        {
            this.listener.onStatus(url);
        }
    }
    
    /**
     * The byte array is handed to the listener as is, not copied.
     */
    @Override
    public void onDataIn(byte[] response)
    {
        if (this.listener != null)
        {
            this.listener.onDataIn(response);
        }
    }
    
    @Override
    public void onDataOut(byte[] redirectUri)
    {
        if (this.listener != null)
        {
            this.listener.onDataOut(redirectUri);
        }
    }
    
}
