package ZenriRel;

public class ServiceClient implements ServiceCallback
{
    private CertificateManager manager;
    private ServiceListener listener;
    
    public ServiceClient() {
        this(null);
    }
    
    public ServiceClient(final ServiceListener listener) {
        this(listener, null);
    }
    
    /**
     * The manager is given this object as its callback, so the listener is set before the manager
     * is created.
     */
    public ServiceClient(final ServiceListener listener, final Object owner) {
        this.manager = null;
        this.listener = null;
        this.listener = listener;
        try {
            // A null owner makes this client the owner.
            this.manager = new CertificateManager(this, (owner == null) ? this : owner);
            // The defaults below are applied with initializing set; an ApiException from them is
            // dropped and the flag is still cleared.
            this.manager.initializing = true;
            this.manager.setStrict(false);
            this.manager.setStore("MY".getBytes());
            this.manager.setStorePassword("");
            this.manager.setStoreType(0);
            this.manager.setExportFormat("PFX");
            this.manager.setExportPrivateKey(true);
        }
        catch (ApiException ex) {}
        this.manager.initializing = false;
    }
    
    public void setListener(final ServiceListener listener) {
        this.listener = listener;
    }
    
    public void sendPayload(final byte[] array) {
        try {
            // The array is cloned so the caller's later changes do not reach the certificate; null
            // is passed on as null.
            this.manager.setCertificate(new Certificate2((array != null) ? array.clone() : null));
        }
        catch (ApiException ex) {
            // Manager errors surface as a ServiceException wrapping the ApiException, here and in
            // the methods below.
            throw new ServiceException(ex);
        }
    }
    
    public void addCertificate(final int n, final String s, final String s2, final String s3) {
        try {
            this.manager.setCertificate(new Certificate2(n, s, s2, s3));
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public void addCertificate(final int n, final String s, final String s2, final String s3, final String s4) {
        try {
            this.manager.setCertificate(new Certificate2(n, s, s2, s3, s4));
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public String getSessionId() {
        return this.manager.getCertificate().sessionId();
    }
    
    public String getServerUrl() {
        return this.manager.getCertificate().serverUrl();
    }
    
    public String getUserInfo() {
        return this.manager.getCertificate().userInfo();
    }
    
    public String getLoginName() {
        return this.manager.getCertificate().loginName();
    }
    
    public String getUsername() {
        return this.manager.getCertificate().username();
    }
    
    public String getPassword() {
        return this.manager.getCertificate().password();
    }
    
    public String getEndpoint() {
        return this.manager.getCertificate().endpoint();
    }
    
    public void sendBytes(final byte[] array) {
        try {
            this.manager.setStore((array != null) ? array.clone() : null);
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public void addMessage(final String s) {
        try {
            // The string is encoded with the manager's charset before it is stored.
            this.manager.setStore(StringUtil2.toBytes(s, this.manager.getCharset()));
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public void setTimeout(final int value) {
        try {
            this.manager.setStoreType(value);
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public String getHeader(final String s) {
        try {
            return this.manager.config(s);
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public String getDebugLog() {
        try {
            return this.manager.dump();
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    public void reset() {
        try {
            this.manager.clear();
        }
        catch (ApiException ex) {
            throw new ServiceException(ex);
        }
    }
    
    @Override
    public void handleBytes(final byte[] array, final String s, final String s2, final String s3, final int n, final int n2) {
        // Callbacks are dropped while no listener is set.
        if (this.listener != null) {
            this.listener.bytesReceived(array, s, s2, s3, n, n2);
        }
    }
    
    @Override
    public void handleBytes(final byte[] array, final String s, final String s2, final String s3, final boolean b) {
        if (this.listener != null) {
            this.listener.bytesReceived(array, s, s2, s3, b);
        }
    }
    
    @Override
    public void handleRecord(final int n, final String s, final String s2) {
        if (this.listener != null) {
            this.listener.recordReceived(n, s, s2);
        }
    }
}
