package ZenriRel;

import java.security.NoSuchAlgorithmException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

// Which ciphers this runtime may use: 3DES only outside FIPS compliant mode and where the JCE provides it.
final class CryptoPolicy
{
	private CryptoPolicy()
	{
	}

	static boolean isTripleDesAllowed()
	{
		if (ThreadUtil.fipsMode)
		{
			return false;
		}
		try
		{
			Cipher.getInstance("DESede/CBC/PKCS5Padding");
			return true;
		}
		catch (NoSuchAlgorithmException | NoSuchPaddingException e)
		{
			return false;
		}
	}
}
