/*
 * Holds raw EdDSA key bytes and turns them into key objects. The full constructor stores the curve
 * id, the key bytes and the curve name, then calls loadKey. loadKey builds the public and private
 * key values either through a KeyFactory obtained with xmlData or directly. getKeySize reports the
 * bit length of whichever key object exists, checking the public one first.
 */
package ZenriRel;

import java.security.KeyFactory;

class EdDsaKeyData extends KeyDataBase
    {
    public int curveId;
    public byte[] publicKey;
    public byte[] privateKey;
    public String curveName;
        
    public EdDsaKeyData(){}
        
    public EdDsaKeyData(int curveId, byte[] publicKey, byte[] privateKey, String curveName, String xmlData)
        {
        this.curveId = curveId;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.curveName = curveName;                
                                    
        loadKey(xmlData);            
        }
        
    @Override
    public int getKeySize()
        {
        // Returns 0 when no key object has been built, as after the no-argument constructor.
        if (this.publicKeyValue != null)
            return ((EdDsaPublicKey)this.publicKeyValue).bitLength();
        else if (this.privateKeyValue != null)
            return ((EdDsaPrivateKey)this.privateKeyValue).bitLength();
        
        return 0;
        }
        
    /**
     * Builds the public and private key objects from the raw key bytes.
     * If a provider is given, the keys are created through its EdDSA KeyFactory.
     * @param xmlData
     * @throws ApiException 
     */
    public void loadKey(String xmlData) throws ApiException
        {
        // At least one byte array must be set; either may be null, and only the arrays that are
        // present produce key objects.
        if ((this.privateKey == null) && (this.publicKey == null))
            throw new ApiException("EdDsa key data contained no public or private values.");

        keyType = 4;

        EdDsaParameterSpec specToUse = new EdDsaParameterSpec(this.curveId);            
        try
            {
            // A non-empty xmlData sends construction through the factory. Null or empty xmlData
            // builds the key classes directly, and the private key is also given the public bytes
            // and the curve name.
            if (!StringUtil2.isNullOrEmpty(xmlData))
                {                        
                KeyFactory factory = getKeyFactory("EdDSA", xmlData);
                if (this.publicKey != null)
                    this.publicKeyValue = factory.generatePublic(new EdDsaPublicKeySpec(this.publicKey, specToUse));
                if (this.privateKey != null)
                    this.privateKeyValue = factory.generatePrivate(new EncryptionKeySpec(this.privateKey, specToUse));
                }
            else
                {
                if (this.publicKey != null)
                    this.publicKeyValue = new EdDsaPublicKey(this.publicKey, specToUse);
                if (this.privateKey != null)
                    this.privateKeyValue = new EdDsaPrivateKey(this.privateKey, this.publicKey, this.curveName, specToUse);
                }                
            }
        catch (Exception xx)
            {
            // Any failure on either path, including the factory lookup, becomes this one
            // ApiException with code 280, and the original cause is not attached.
            throw new ApiException(280,"Could not validate EdDSA key data.");
            }
        } 
    
    /**
     * Returns a dotted OID string for curve ids 3 and 4, and an empty string for any other id.
     */
    public static String curveOid(int curveIdentifier)
        {    
        switch (curveIdentifier)
            {
            case 3: return "1.3.101.112";
            case 4: return "1.3.101.113";
            default: return "";
            }        
        }
    }
