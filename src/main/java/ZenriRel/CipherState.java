/*
 * Holds cipher state built from an MlKemParams value: separate encrypt and decrypt contexts sized
 * by its rank, zero-filled 32-byte key, iv and mac arrays, and stage and buffer fields that the
 * constructor leaves null.
 */
package ZenriRel;

class CipherState
{
    public final MlKemParams params;
    public final CipherContext encryptContext;
    public final CipherContext decryptContext;
    public final byte[] key;
    public final byte[] iv;
    public final byte[] mac;
    public CipherStage[] stages;
    public byte[] headerBuffer;
    public byte[] trailerBuffer;

    public CipherState(MlKemParams params)
    {
        this.params = params;
        this.encryptContext = new CipherContext(params.rank);
        this.decryptContext = new CipherContext(params.rank);
        this.key = new byte[32];
        this.iv = new byte[32];
        this.mac = new byte[32];
    }
}
