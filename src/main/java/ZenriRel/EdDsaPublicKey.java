package ZenriRel;

import java.security.PublicKey;

// A raw EdDSA public key; encoded as X.509 SubjectPublicKeyInfo.
class EdDsaPublicKey implements PublicKey
    {
    private final byte[] key;
    private final EdDsaParameterSpec params;

    public EdDsaPublicKey(byte[] key, EdDsaParameterSpec params)
        {
        this.key = key;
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
        return "X.509";
        }

    @Override
    public byte[] getEncoded()
        {
        return EdDsaPublicKeySpec.encode(key, params);
        }
    }
