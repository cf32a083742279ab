package ZenriRel;

import java.security.PrivateKey;

// A raw EdDSA private key with its public key and curve name; encoded as PKCS#8.
class EdDsaPrivateKey implements PrivateKey
    {
    private final byte[] key;
    public final byte[] publicKey;
    public final String curveName;
    private final EdDsaParameterSpec params;

    public EdDsaPrivateKey(byte[] key, byte[] publicKey, String curveName, EdDsaParameterSpec params)
        {
        this.key = key;
        this.publicKey = publicKey;
        this.curveName = curveName;
        this.params = params;
        }

    public int bitLength()
        {
        return key.length * 8;
        }

    @Override
    public String getAlgorithm()
        {
        return "EdDSA";
        }

    @Override
    public String getFormat()
        {
        return "PKCS#8";
        }

    @Override
    public byte[] getEncoded()
        {
        return EncryptionKeySpec.encode(key, params);
        }
    }
