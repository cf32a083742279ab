package ZenriRel;

// The 3DES (DESede) cipher of a KeyPair: 16- or 24-byte keys, 8-byte IV.
class TripleDesCipher extends KeyPair
{
	TripleDesCipher(Object listener, Object owner)
	{
		super(listener, owner, 8);
	}
}
