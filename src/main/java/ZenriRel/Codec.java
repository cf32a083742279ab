package ZenriRel;

/**
 * Operations on a key: set, clear and get it, compute a value from data
 * and verify data against an expected value.
 */
public interface Codec
{
    void setKey( KeyMaterial key ) throws MlKemException;

    /**
     * Clears the key set by setKey.
     */
    void reset();

    KeyMaterial getKey();

    byte[] compute( byte[] data, String label, int length ) throws MlKemException;

    boolean verify( byte[] data, byte[] expected, String label ) throws MlKemException;
}
