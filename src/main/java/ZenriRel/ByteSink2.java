/*
 * Contract for a byte sink that takes strings and byte ranges, can be flushed, returns its
 * collected bytes and can be duplicated.
 */
package ZenriRel;

public interface ByteSink2
{
    void writeString(final String p0) throws MlKemException;
    
    void writeBytes(final byte[] p0, final int p1, final int p2, final boolean p3) throws MlKemException;
    
    void flush() throws MlKemException;
    
    byte[] readBytes();
    
    ByteSink2 duplicate() throws ApiException;
}
