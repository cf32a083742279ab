package ZenriRel;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

// Key material of one algorithm, held as JCA key objects.
abstract class KeyDataBase
    {
    protected int keyType;
    protected PublicKey publicKeyValue;
    protected PrivateKey privateKeyValue;

    public abstract int getKeySize();

    protected KeyFactory getKeyFactory(String algorithm, String provider) throws GeneralSecurityException
        {
        return KeyFactory.getInstance(algorithm, provider);
        }
    }
