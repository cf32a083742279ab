/*
 * Wraps a CipherEngine. The constructors create the engine with this object as its event target
 * and load a fixed set of defaults. setPassword and addEntry register Certificate2 entries with
 * the engine, and decrypt passes a value through it. Checked ApiExceptions from these calls are
 * rethrown as CipherRuntimeException, and each CipherEvents callback is forwarded to the optional
 * listener.
 */
package ZenriRel;

public class ObfuscatedCipher implements CipherEvents
{
    private CipherEngine fc = null;

    private CipherListener l = null;

    public ObfuscatedCipher() 
    {
        this(null);
    }

    public ObfuscatedCipher(CipherListener l)
    {
        this(l, null);
    }

    /**
     * When o is null, this object is also passed to the engine as its second argument.
     */
    public ObfuscatedCipher(CipherListener l, Object o)
    {
        this.l = l;

        try
        {
            fc = new CipherEngine(this, o == null ? this : o);
            // initializing stays true while the defaults below are applied.
            fc.initializing = true;
                        
            fc.setUseCertificates(false);
            fc.setAlgorithmId(0);
            fc.setSymmetricAlgorithm("");
            fc.setIv("");
            fc.setSymmetricKey("");
            fc.setMacAlgorithm("3DES");
            fc.setMacValue("");
            fc.setDefaultCertAlgorithmId(0);
            fc.setDefaultCertRequired(true);
            fc.setUserIdentified(false);
            fc.setUserName("");
            fc.setPassword("");
            fc.setSerialLimit(0);
            fc.setSubjectDn("");
            fc.setSubjectDns("");
            fc.setSubjectEmail("");
            fc.setIssuerDn("");
            fc.setValidityPeriod(0);
            fc.setHashAlgorithm("SHA256");
            fc.setDistributionPoint(0);
            fc.setContentTypes(3);
            fc.setDefaultCertSerial("");
            fc.setMapSize(60);
        }
        catch(ApiException kzx) {}

        // An ApiException from a setter is swallowed by the catch above, so the engine keeps
        // whatever was set before the failing call; initializing is cleared either way.
        fc.initializing = false;            
    }
    
    public void setPassword(String sKey)
    {
        try
        {
            // Each call adds another Certificate2 built from the key string, and earlier entries
            // are left as they are.
            fc.add(new Certificate2(sKey));            
        }
        catch(ApiException kzx) 
        {
            throw new CipherRuntimeException(kzx);
        }
    }
        
    public void addEntry(int iAlgorithmID, String sSubjectDNS, String sSerial, String sHash)
    {
        try
        {
            fc.add(new Certificate2(iAlgorithmID,  sSubjectDNS,  sSerial,  sHash));        
        }
        catch(ApiException kzx) 
        {
            throw new CipherRuntimeException(kzx);
        }
    }
    
    public String decrypt(String sValue)
    {
        try
        {
            return fc.decrypt(sValue);
        }
        catch(ApiException kzx) 
        {
            throw new CipherRuntimeException(kzx);
        }
    }

    /**
     * Without a listener, every event is dropped.
     */
    @Override public void onNotice(String source, int code, String text){if (l != null) l.onNotice(source, code, text);}
    @Override public void onStatus(int code) {if (l != null) l.onStatus(code);}
    @Override public void onError(int code, String text) {if (l != null) l.onError(code, text);}
    @Override public void onLog(String text) {if (l != null) l.onLog(text);}
    @Override public void onWarning(int code, String text) {if (l != null) l.onWarning(code, text);}
    @Override public void onVerify(byte[] data, String subject, String issuer, String status, boolean[] accept) {if (l != null) l.onVerify(data, subject, issuer, status, accept);}
    @Override public void onInfo(String text) {if (l != null) l.onInfo(text);}
    @Override public void onProgress(int value) {if (l != null) l.onProgress(value);}
    @Override public void onData(int channel, long position, int length, byte[] data) {if (l != null) l.onData(channel, position, length, data);}                
}
