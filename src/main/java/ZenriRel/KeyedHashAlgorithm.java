package ZenriRel;

// A hash transformer computed with a secret key.
abstract class KeyedHashAlgorithm extends AbstractByteTransformer {
    protected int hashSize;
    protected byte[] hashValue;
    protected byte[] keyBytes;

    public abstract void setKey(byte[] key) throws MlKemException;
}
