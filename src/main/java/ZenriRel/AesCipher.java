package ZenriRel;

import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.GCMParameterSpec;

// The AES cipher of a KeyPair with its key size, and GCM (cipher mode 6, authenticated, tag length in bits) beside CBC (0).
class AesCipher extends KeyPair
{
	private int keySize = 256;
	private boolean authenticated = false;
	private int tagLength = 128;
	private int cipherMode = 0;

	AesCipher(Object listener, Object owner)
	{
		super(listener, owner, 0);
	}

	public void setKeySize(int bits)
	{
		if (bits != 128 && bits != 192 && bits != 256)
		{
			throw new ApiException(1002, "Invalid AES key size: " + bits);
		}
		this.keySize = bits;
	}

	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	public void setTagLength(int bits)
	{
		if (bits < 96 || bits > 128 || bits % 8 != 0)
		{
			throw new ApiException(1002, "Invalid GCM tag length: " + bits);
		}
		this.tagLength = bits;
	}

	public void setCipherMode(int mode)
	{
		if (mode != 0 && mode != 6)
		{
			throw new ApiException(1001, "Unsupported AES cipher mode: " + mode);
		}
		this.cipherMode = mode;
	}

	@Override
	protected void checkKey(byte[] key)
	{
		if (key.length * 8 != keySize)
		{
			throw new ApiException(1002, "Invalid key length " + key.length + " for AES-" + keySize + ".");
		}
	}

	@Override
	protected String transformation()
	{
		if (authenticated && cipherMode != 6)
		{
			throw new ApiException(1001, "Authenticated AES needs GCM (cipher mode 6).");
		}
		return cipherMode == 6 ? "AES/GCM/NoPadding" : "AES/CBC/PKCS5Padding";
	}

	@Override
	protected AlgorithmParameterSpec parameters()
	{
		return cipherMode == 6 ? new GCMParameterSpec(tagLength, iv) : super.parameters();
	}
}
